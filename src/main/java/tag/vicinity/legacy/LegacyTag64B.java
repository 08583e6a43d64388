/*
 * LegacyBaseTag whose memorySize is overwritten with 64 after construction.
 */
package tag.vicinity.legacy;

import nfc.tag.core.CommandException;
import nfc.tag.core.Session;

public class LegacyTag64B extends LegacyBaseTag {

   public LegacyTag64B(Session session, byte[] uid) throws CommandException {
      super(session, uid);

      memorySize = 64;
   }
}
