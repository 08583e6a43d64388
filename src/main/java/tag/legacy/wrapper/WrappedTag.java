/*
 * Subclass of Card that adds nothing; its constructor passes session and uid straight up.
 */
package tag.legacy.wrapper;

import nfc.tag.core.CommandException;
import nfc.tag.core.Session;
import app.file.Card;

public class WrappedTag extends Card {

   public WrappedTag(Session session, byte[] uid) throws CommandException {
      super(session, uid);
   }
}
