/*
 * LegacyBaseTag marked Authenticatable, with memorySize overwritten to 64 after the parent
 * constructors run.
 */
package tag.vicinity.legacy;

import nfc.tag.core.Authenticatable;
import nfc.tag.core.CommandException;
import nfc.tag.core.Session;

public class LegacyTag64A extends LegacyBaseTag implements Authenticatable {

   public LegacyTag64A(Session session, byte[] uid) throws CommandException {
      super(session, uid);

      memorySize = 64;
   }
}
