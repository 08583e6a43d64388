/*
 * LegacyProxyTag marked GpoStates and Authenticatable, with memorySize overwritten to 256 after
 * the parent constructors run.
 */
package tag.vicinity.legacy;

import nfc.tag.core.Authenticatable;
import nfc.tag.core.CommandException;
import nfc.tag.core.Session;
import app.file.GpoStates;

public class LegacyTag256B extends LegacyProxyTag implements GpoStates, Authenticatable {

   public LegacyTag256B(Session session, byte[] uid) throws CommandException {
      super(session, uid);

      memorySize = 256;
   }
}
