/*
 * LegacyProxyTag whose memorySize is overwritten with 256 after construction.
 */
package tag.vicinity.legacy;

import nfc.tag.core.CommandException;
import nfc.tag.core.Session;

public class LegacyTag256D extends LegacyProxyTag {

   public LegacyTag256D(Session session, byte[] uid) throws CommandException {
      super(session, uid);

      memorySize = 256;
   }
}
