package tag.vicinity.legacy;

import nfc.commands.ExtendedFileCommands;
import app.file.BasicFile;
import app.file.Flagged;

public class LegacyWrapperTag extends BasicFile implements Flagged {

   /**
    * Create a wrapper with predefined access to the base commands.
    *
    * @param commands base commands for ISO 15693 cards.
    **/
   public LegacyWrapperTag(ExtendedFileCommands commands) {
      // Adds only the Flagged marker to BasicFile; LegacyBaseTag builds it from its channel.
      super(commands);
   }
}
