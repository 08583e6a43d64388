/*
 * Serves byte reads and writes through BufferedVicinityProtocol, and sizes memory from a block
 * number read as a two-byte field. The constructor builds the protocol objects, swaps blockInfo
 * for a SimpleBlockReader and registers the resettable parts with notifier; sector support is
 * optional. setCurrentSector pushes the sector value to the parent's objects and also to
 * bufferedProtocol and formatExtension.
 */
package tag.memory;

import nfc.tag.core.CommandException;
import nfc.tag.core.Lockable2;
import nfc.tag.core.Log2;
import nfc.tag.core.Session;
import nfc.tag.core.Tagged;
import nfc.commands.BufferedVicinityProtocol;
import nfc.commands.FormatExtensionTag;
import nfc.commands.Sessioned;
import nfc.commands.VicinityProtocol;

import java.util.Arrays;

public class SectorTag extends SizedTagBase implements Tagged, Lockable2, Sessioned, AreaProvider {
   protected VicinityProtocol vicinityProtocol;
   protected FormatExtensionTag formatExtension;
   protected BufferedVicinityProtocol bufferedProtocol;

   protected SectorCodec sectorBuffer;
   protected SectorAccess sectorAccess;

   protected SectorTag(Session session, byte[] uid, int sectorSize, int sectorCount) {
      super(session, uid);

      vicinityProtocol = new VicinityProtocol(session, uid);

      formatExtension = new FormatExtensionTag(session, uid);
      bufferedProtocol = new BufferedVicinityProtocol(session, uid);
      sectorBuffer = new SectorCodec(bufferedProtocol);

      // Replaces SizedTagBase's reader with one that reads a two-byte block number through
      // vicinityProtocol.
      blockInfo = new SimpleBlockReader(vicinityProtocol);

      // Own copy, so later changes to the caller's UID array do not reach data.
      data = Arrays.copyOf(uid, uid.length);

      notifier.register(sectorBuffer);
      notifier.register(blockInfo);

      // If SectorAccess cannot be built, sectorAccess stays null and is not registered, but the
      // tag is still constructed.
      try {
         sectorAccess = new SectorAccess(vicinityProtocol, sectorSize, sectorCount);
         notifier.register(sectorAccess);
      } catch (CommandException ce) {
         Log2.warn("No support for sector interface");
      }
   }

   @Override
   public void setCurrentSector(int sector) {
      super.setCurrentSector(sector);

      // Reads currentSector after super() stored the new value, so both protocol objects get it.
      bufferedProtocol.setMaxBlocks(currentSector);

      formatExtension.setMaxBlocks(currentSector);
   }

   @Override
   public void writeBlock(int address, byte[] data) throws CommandException {
      // Both defaults use the flags of vicinityProtocol, but the transfer itself goes through
      // bufferedProtocol.
      writeBlock(address, data, vicinityProtocol.getFlags());
   }

   @Override
   public void writeBlock(int address, byte[] data, byte flags) throws CommandException {
      // data must not be null, because data.length is read in this check. Writes are not clipped
      // to the end of memory.
      if (address < 0 || data.length + address > getSize())
         throw new CommandException(CommandException.ErrorCode.BAD_PARAMETER);

      bufferedProtocol.writeBytes(address, data, flags, getUid());
   }

   @Override
   public byte[] readBlock(int address, int length) throws CommandException {
      return readBlock(address, length, vicinityProtocol.getFlags());
   }

   @Override
   public byte[] readBlock(int address, int length, byte flags) throws CommandException {
      int size = getSize();

      // For example, with size 8192, address 8190 and length 4 the check passes, and the length
      // then becomes 2.
      if (address < 0 || address >= size)
         throw new CommandException(CommandException.ErrorCode.BAD_PARAMETER);

      //clip the length to the end of memory
      if (address + length > size)
         length = size - address;

      return bufferedProtocol.readBytes(address, length, flags, getUid());
   }

   @Override
   public int getSize() throws CommandException {
      // For example, a block number of 2047 (bytes 0xFF, 0x07) gives 2048 blocks, and 2048 times 4
      // bytes per block is 8192.
      return getBlockCount() * getBytesPerBlock();
   }
} //SectorTag
