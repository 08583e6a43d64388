/*
 * LegacyBaseTag with memorySize overwritten to 256, keeping the LegacyWrapperTag file object.
 */
package tag.vicinity.legacy;

import nfc.tag.core.CommandException;
import nfc.tag.core.Session;

public class LegacyTag256F extends LegacyBaseTag {

   public LegacyTag256F(Session session, byte[] uid) throws CommandException {
      super(session, uid);

      memorySize = 256;
   }
}
