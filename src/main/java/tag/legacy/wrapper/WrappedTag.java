package tag.legacy.wrapper;

import nfc.tag.core.CommandException;
import nfc.tag.core.Session;
import app.file.Card;

public class WrappedTag extends Card {

   public WrappedTag(Session commands, byte[] parameters) throws CommandException {
      // Adds nothing to Card; CommandException can come only from Card's constructor.
      super(commands, parameters);
   }
}
