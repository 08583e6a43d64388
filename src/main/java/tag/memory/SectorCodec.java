/*
 * ResettableBase subclass that SectorTag builds over bufferedProtocol and registers.
 */
package tag.memory;

import nfc.commands.BufferedVicinityProtocol;

public class SectorCodec extends ResettableBase {
   public SectorCodec(BufferedVicinityProtocol commander) {
   }
}
