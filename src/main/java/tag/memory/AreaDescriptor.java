/*
 * Area record built by MultiAreaTag.initAreas; the constructor keeps no arguments and reset does
 * nothing.
 */
package tag.memory;

import nfc.tag.core.Resettable;
import nfc.commands.Iso15693BasicTag;

public class AreaDescriptor implements Resettable {

   public AreaDescriptor(MultiAreaTag multiAreaTag, int start, int length, Iso15693BasicTag selector) {
   }

   @Override
   public void reset() {

   }
}
