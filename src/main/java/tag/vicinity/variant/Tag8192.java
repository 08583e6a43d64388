package tag.vicinity.variant;

import nfc.tag.core.CommandException;
import nfc.tag.core.Measurable;
import nfc.tag.core.Resettable;
import nfc.tag.core.Session;

/**
 * Represents an ISO 15693 inventory tag card with 8 kilobytes of usable user memory.
 **/

public class Tag8192 extends InventoryTag implements Resettable, Measurable {
   /**
    * Create a Tag instance for a command session and tag description.
    *
    * @param session     command session.
    * @param uid         the tag's UID.
    * @throws CommandException if the tag cannot be initialized.
    **/
   public Tag8192(Session session, byte[] uid) throws CommandException {
      super(session, uid);

      // Overwrites the 256 from InventoryTag's constructor, so memorySize ends at 8192 bytes (8
      // KiB).
      memorySize = 8192;
   } //Tag8192()
} //Tag8192
