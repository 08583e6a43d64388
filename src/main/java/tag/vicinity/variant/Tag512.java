package tag.vicinity.variant;

import nfc.tag.core.CommandException;
import nfc.tag.core.Session;

/**
 * Represents an ISO 15693 inventory tag card with 512 bytes of usable user memory.
 **/

public class Tag512 extends InventoryTag {
   /**
    * Create a Tag instance for a command session and tag description.
    *
    * @param session     command session.
    * @param uid         the tag's UID.
    * @throws CommandException if the tag cannot be initialized.
    **/
   public Tag512(Session session, byte[] uid) throws CommandException {
      super(session, uid);

      // Replaces the 256 that InventoryTag's constructor assigned; only an assignment after
      // super() can override it.
      memorySize = 512;
   } //Tag512()
}
