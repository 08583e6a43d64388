/*
 * Sets the static Config.enabled to false, then swaps basicFile for a LegacyWrapperTag over
 * channel, unregistering the inherited one first.
 */
package tag.vicinity.legacy;

import nfc.tag.core.CommandException;
import nfc.tag.core.Session;
import nfc.commands.Config;
import app.file.Flagged;
import app.file.SecureFile;

public class LegacyBaseTag extends SecureFile implements Flagged {

   public LegacyBaseTag(Session session, byte[] uid) throws CommandException {
      super(session, uid);

      Config.enabled = false;

      dispatcher.unregister(basicFile);
      basicFile = new LegacyWrapperTag(channel);
      dispatcher.register(basicFile);
   }
}
