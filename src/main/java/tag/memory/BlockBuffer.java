/*
 * Holds a buffer sized bytesPerBlock times maxBlocks, plus a one-block mask filled with 0xFF.
 */
package tag.memory;

import java.util.Arrays;

public class BlockBuffer {
   public byte[] buffer;
   public byte[] mask;

   public BlockBuffer(int bytesPerBlock, int maxBlocks)
   {
      mask = new byte[bytesPerBlock];
      buffer = new byte[bytesPerBlock * maxBlocks];

      Arrays.fill(mask, (byte)0xFF);
   }
}
