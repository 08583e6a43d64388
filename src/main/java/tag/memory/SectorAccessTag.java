/*
 * ResettableBase subclass registered by BlockTag; its constructor ignores the tag.
 */
package tag.memory;

import nfc.tag.core.Resettable;
import nfc.commands.Iso15693Tag;

public class SectorAccessTag extends ResettableBase implements Resettable {
   public SectorAccessTag(Iso15693Tag tag) {
   }
}
