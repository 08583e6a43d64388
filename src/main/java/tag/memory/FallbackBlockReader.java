/*
 * Reads the block number from the extended system-information response when the tag answers it,
 * and falls back to the plain one. fetchData picks the response, and parseHeader then decodes
 * either layout, telling them apart by the flags value.
 */
package tag.memory;

import nfc.tag.core.BitUtil;
import nfc.tag.core.CommandException;
import nfc.commands.ExtendedProtocol;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class FallbackBlockReader extends BlockReader {
   public FallbackBlockReader(ExtendedProtocol commander) {
      super(commander);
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

      final int offset = flags & 4;

      //extended headers carry a 2-byte block number
      if (flags > 15) {
         // flags is a signed byte, so the extended branch holds only for values 16 to 127. Here
         // the block number comes low byte first: 0xFF then 0x01 gives 511, so getBlockNumber() +
         // 1 is 512.
         if (offset == 4) {
            blockNumber = buffer.get() & 0xff;
            blockNumber += (buffer.get() & 0xff) << 8;

            final byte blockCount = buffer.get();
         }
      } else if (offset == 4) {
         blockNumber = BitUtil.toUnsigned(buffer.get());

         final byte blockCount = buffer.get();
      }

      if ((flags & 8) == 8) {
         final byte icRef = buffer.get();
      }

      // Only in the extended layout with bit 0x20 set are 4 more bytes read into cacheBytes, after
      // the IC reference.
      if (flags > 15) {
         if ((flags & 0x20) == 0x20) {
            buffer.get(cacheBytes, 0, 4);
            cacheBytes = BitUtil.reverse(cacheBytes);
         }
      }

      rawData = buffer.array();
   }

   @Override
   public byte[] fetchData() throws CommandException {
      if (valid && !stale)
         return rawData;

      byte[] data = commander.getDefaultExtendedSystemInfo();

      // A nonzero first byte is a failed status, and only then is the plain command tried. That
      // command must also return 0, or CMD_FAILED is thrown.
      if (data[0] != 0) {
         data = commander.getDefaultSystemInfo();

         if (data[0] != 0)
            throw new CommandException(CommandException.ErrorCode.CMD_FAILED);
      }

      rawData = Arrays.copyOfRange(data, 1, data.length);

      return rawData;
   }
}
