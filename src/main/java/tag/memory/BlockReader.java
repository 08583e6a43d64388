/*
 * Fetches the tag's system-information response through an ExtendedProtocol, for CachedBlock to
 * parse with a one-byte block number. A null response or a nonzero first byte throws CMD_FAILED;
 * otherwise that byte is dropped.
 */
package tag.memory;

import nfc.tag.core.CommandException;
import nfc.commands.ExtendedProtocol;

import java.util.Arrays;

public class BlockReader extends CachedBlock {
   //returns raw header data of transaction (not status byte)

   protected byte[] cacheBytes = new byte[4];

   protected ExtendedProtocol commander;

   public BlockReader(ExtendedProtocol commander) {
      this.commander = commander;
   }

   @Override
   public byte[] fetchData() throws CommandException {
      if (valid && !stale)
         return rawData;

      byte[] data = commander.getDefaultSystemInfo();

      if (data == null || data[0] != 0)
         throw new CommandException(CommandException.ErrorCode.CMD_FAILED);

      rawData = Arrays.copyOfRange(data, 1, data.length);

      return rawData;
   }
}
