/*
 * Base whose reset does nothing, for subclasses to inherit.
 */
package tag.memory;

import nfc.tag.core.Resettable;

public abstract class ResettableBase implements Resettable {

   @Override
   public void reset() {
   }
}
