/*
 * Caches a tag's system-information header and the block number parsed from it. Subclasses supply
 * fetchData, and ensureLoaded and refresh pass its bytes to parseHeader, which fills serial,
 * blockNumber and rawData. stale starts true and is cleared only by refresh. So the first
 * getBlockNumber queries the tag, and later calls reuse blockNumber until reset.
 */
package tag.memory;

import nfc.tag.core.BitUtil;
import nfc.tag.core.CommandException;
import nfc.tag.core.Resettable;

import java.nio.ByteBuffer;

public abstract class CachedBlock implements Resettable {

   protected boolean valid = true;
   protected boolean stale = true;

   protected byte[] serial = new byte[8];
   protected int blockNumber;
   protected byte[] rawData;

   @Override
   public void reset() {
      stale = true;
   }

   /**
    * Reads in order the flags, 8 serial bytes, DSFID (1), AFI (2), block number and count (4), and
    * IC reference (8). Each get advances past a field even when its value is dropped.
    */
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

      if ((flags & 4) == 4) {
         blockNumber = BitUtil.toUnsigned(buffer.get());
         final byte blockCount = buffer.get();
      }

      if ((flags & 8) == 8) {
         final byte icRef = buffer.get();
      }

      // This is the whole wrapped array, header included, not only the bytes after it.
      rawData = buffer.array();
   }

   //load data from tag or directly from cache
   protected void ensureLoaded() throws CommandException {
      if (!isValid()) {
         byte[] data = fetchData();

         parseHeader(data);
      } else if (!isFresh()) {
         refresh();
      }
   }

   public void refresh() throws CommandException {
      if (valid == true) {
         // Marks the cache stale first, so fetchData skips its cached copy and queries the tag.
         reset();

         parseHeader(fetchData());

         stale = false;
      }
   }

   public int getBlockNumber() throws CommandException {
      ensureLoaded();

      return blockNumber;
   }

   public abstract byte[] fetchData() throws CommandException;

   public boolean isValid() {
      return valid;
   }

   public boolean isFresh() {
      return !stale;
   }
}
