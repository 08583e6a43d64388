package tag.vicinity.variant;

import nfc.commands.FileCommands;
import app.file.BasicFile;

/**
 * Wraps the base file object to control records in an ISO 15693 card.
 **/

public class BaseProxyTag extends BasicFile {
   /**
    * Create a wrapper with predefined access to the base commands.
    *
    * @param commands base commands for ISO 15693 cards.
    **/
   public BaseProxyTag(FileCommands commands) {
      // All record access is inherited from BasicFile; BaseTag installs this wrapper over its
      // fileCommands.
      super(commands);
   }
} //BaseProxyTag
