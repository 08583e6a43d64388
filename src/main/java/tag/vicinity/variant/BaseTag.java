package tag.vicinity.variant;

import nfc.tag.core.CommandException;
import nfc.tag.core.Measurable;
import nfc.tag.core.Resettable;
import nfc.tag.core.Session;
import nfc.commands.Config;
import app.file.SecureFile;

/**
 * Represents an ISO 15693 card.
 **/

public class BaseTag extends SecureFile implements Resettable, Measurable {
   /**
    * Create a Tag instance for a command session and tag description.
    *
    * @param session     command session.
    * @param uid         the tag's UID.
    * @throws CommandException if the tag cannot be initialized.
    **/
   public BaseTag(Session session, byte[] uid) throws CommandException {
      super(session, uid);

      // Static flag: any BaseTag construction turns it on for everyone, and any LegacyBaseTag
      // construction turns it off.
      Config.enabled = true;

      // Unregister the inherited basicFile first so dispatcher holds only its replacement.
      dispatcher.unregister(basicFile);
      basicFile = new BaseProxyTag(card);
      dispatcher.register(basicFile);
   } //BaseTag()
} //BaseTag
