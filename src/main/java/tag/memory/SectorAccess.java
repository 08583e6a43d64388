/*
 * Sector helper for SectorTag; its constructor may throw CommandException, which SectorTag
 * catches, but it keeps no arguments.
 */
package tag.memory;

import nfc.tag.core.Lockable2;
import nfc.tag.core.Resettable;
import nfc.tag.core.CommandException;
import nfc.commands.Iso15693Command;

public class SectorAccess implements Resettable, Lockable2 {
   public SectorAccess(Iso15693Command commander, int sectorSize, int sectorCount) throws CommandException {
   }

   @Override
   public void reset() {
   }
}
