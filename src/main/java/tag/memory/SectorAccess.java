package tag.memory;

import nfc.tag.core.Lockable2;
import nfc.tag.core.Resettable;
import nfc.tag.core.commands.SectorProtocol;

public class SectorAccess implements Resettable, Lockable2 {
   /**
    * SectorTag builds and registers this; reset() here clears nothing.
    */
   public SectorAccess(SectorProtocol commander, int sectorSize, int sectorCount) {
   }

   @Override
   public void reset() {
   }
}
