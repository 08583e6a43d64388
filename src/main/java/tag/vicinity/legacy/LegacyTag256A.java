/*
 * Legacy proxy tag marked Authenticatable, whose memorySize is set to 256 after the parent
 * constructors run.
 */
package tag.vicinity.legacy;

import nfc.tag.core.Authenticatable;
import nfc.tag.core.CommandException;
import nfc.tag.core.Session;

public class LegacyTag256A extends LegacyProxyTag implements Authenticatable {

   public LegacyTag256A(Session session, byte[] uid) throws CommandException {
      super(session, uid);

      memorySize = 256;
   }
}
