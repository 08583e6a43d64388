package tag.vicinity.legacy;

import nfc.tag.core.CommandException;
import nfc.tag.core.Session;

/**
 * As LegacyTag64A without Authenticatable; construction also clears Config.enabled via
 * LegacyBaseTag.
 */
public class LegacyTag64B extends LegacyBaseTag {

   public LegacyTag64B(Session commands, byte[] parameters) throws CommandException {
      super(commands, parameters);

      memorySize = 64;
   }
}
