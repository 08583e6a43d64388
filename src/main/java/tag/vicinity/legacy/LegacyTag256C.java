/*
 * Extends LegacyBaseTag, so basicFile stays a LegacyWrapperTag; marked Authenticatable, with
 * memorySize set to 256.
 */
package tag.vicinity.legacy;

import nfc.tag.core.Authenticatable;
import nfc.tag.core.CommandException;
import nfc.tag.core.Session;

public class LegacyTag256C extends LegacyBaseTag implements Authenticatable {

   public LegacyTag256C(Session session, byte[] uid) throws CommandException {
      super(session, uid);

      memorySize = 256;
   }
}
