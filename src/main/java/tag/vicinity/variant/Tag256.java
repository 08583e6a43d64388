package tag.vicinity.variant;

import nfc.tag.core.CommandException;
import nfc.tag.core.Session;

/**
 * Represents an ISO 15693 inventory tag card with 256 bytes of usable user memory.
 **/

public class Tag256 extends InventoryTag {
   /**
    * Create a Tag instance for a command session and tag description.
    *
    * @param session     command session.
    * @param uid         the tag's UID.
    * @throws CommandException if the tag cannot be initialized.
    **/
   public Tag256(Session session, byte[] uid) throws CommandException {
      super(session, uid);

      // Must follow super(): InventoryTag's constructor assigns memorySize too, and the last
      // assignment is the one that stays.
      memorySize = 256;
   } //Tag256()
}
