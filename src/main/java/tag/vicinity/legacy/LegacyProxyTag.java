/*
 * Replaces the LegacyWrapperTag that LegacyBaseTag registered with a LegacyInventoryTag over
 * channel, and unregisters the old one so dispatcher holds just one.
 */
package tag.vicinity.legacy;

import nfc.tag.core.CommandException;
import nfc.tag.core.Session;
import app.file.GpoStates;

public class LegacyProxyTag extends LegacyBaseTag implements GpoStates {

   public LegacyProxyTag(Session session, byte[] uid) throws CommandException {
      super(session, uid);

      dispatcher.unregister(basicFile);
      basicFile = new LegacyInventoryTag(channel);
      dispatcher.register(basicFile);
   }
}
