package tag.vicinity.variant;

import nfc.tag.core.CommandException;
import nfc.tag.core.Measurable;
import nfc.tag.core.Resettable;
import nfc.tag.core.Session;

/**
 * Represents an ISO 15693 inventory tag card with 2 kilobytes of usable user memory.
 **/

public class Tag2048 extends InventoryTag implements Resettable, Measurable {
   /**
    * Create a Tag instance for a command session and tag description.
    *
    * @param session     command session.
    * @param uid         the tag's UID.
    * @throws CommandException if the tag cannot be initialized.
    **/
   public Tag2048(Session session,  byte[] uid) throws CommandException {
      super(session, uid);

      // InventoryTag's constructor sets 256 first; this later assignment wins, so memorySize ends
      // at 2048 bytes (2 KiB).
      memorySize = 2048;
   } //Tag2048()
} //Tag2048
