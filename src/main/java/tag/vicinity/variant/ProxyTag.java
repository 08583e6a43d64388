package tag.vicinity.variant;

import nfc.commands.FileCommands;

/**
 * Wraps the base file object to control records in an ISO 15693 card.
 **/

public class ProxyTag extends BaseProxyTag {
   /**
    * Create a wrapper with predefined access to the base commands.
    *
    * @param commands base commands for ISO 15693 cards.
    **/
   public ProxyTag(FileCommands commands) {
      // Adds no behaviour; InventoryTag installs this type in place of a plain BaseProxyTag.
      super(commands);
   }
} //ProxyTag
