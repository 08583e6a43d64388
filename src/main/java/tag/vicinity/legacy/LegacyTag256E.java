/*
 * LegacyProxyTag that sets memorySize to 256 once its parents finish.
 */
package tag.vicinity.legacy;

import nfc.tag.core.CommandException;
import nfc.tag.core.Session;

public class LegacyTag256E extends LegacyProxyTag {

   public LegacyTag256E(Session session, byte[] uid) throws CommandException {
      super(session, uid);

      memorySize = 256;
   }
}
