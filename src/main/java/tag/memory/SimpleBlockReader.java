/*
 * Reads the tag's system information through VicinityProtocol and always decodes the block number
 * as two bytes. fetchData strips the status byte, and CachedBlock's refresh passes the result to
 * parseHeader.
 */
package tag.memory;

import nfc.tag.core.BitUtil;
import nfc.tag.core.CommandException;
import nfc.commands.VicinityProtocol;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class SimpleBlockReader extends CachedBlock {
   private VicinityProtocol vicinityProtocol;

   public SimpleBlockReader(VicinityProtocol vicinityProtocol) {
      this.vicinityProtocol = vicinityProtocol;
   }

   @Override
   protected void parseHeader(byte[] data) {
      ByteBuffer buffer = ByteBuffer.wrap(data);

      final byte flags = buffer.get();
      buffer.get(serial, 0, 8);
      serial = BitUtil.reverse(serial);

      if ((flags & 1) == 1) {
         final byte dsfId = buffer.get();
      }

      if ((flags & 2) == 2) {
         final byte afId = buffer.get();
      }

      // The low byte comes first: 0x3F then 0x00 gives 63, and 0xFF then 0x07 gives 2047.
      if ((flags & 4) == 4) {
         blockNumber = BitUtil.toUnsigned(buffer.get());
         blockNumber += BitUtil.toUnsigned(buffer.get()) << 8;

         final byte blockCount = buffer.get();
      }

      if ((flags & 8) == 8) {
         final byte icRef = buffer.get();
      }

      rawData = buffer.array();
   }

   @Override
   public byte[] fetchData() throws CommandException {
      if (valid && !stale)
         return rawData;

      byte[] data = vicinityProtocol.getDefaultSystemInfo();

      // A nonzero status byte throws CMD_FAILED and leaves rawData as it was.
      if (data[0] != 0)
         throw new CommandException(CommandException.ErrorCode.CMD_FAILED);

      rawData = Arrays.copyOfRange(data, 1, data.length);

      return rawData;
   }
}
