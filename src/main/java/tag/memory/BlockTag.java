/*
 * Gives byte-addressed reads and writes on a tag's block memory. The constructor copies the UID,
 * probes block 0 to learn the block length, then builds the protocol objects and registers
 * blockSource with notifier. readBlock and writeBlock check the range against getSize and then
 * hand the transfer to accessModes. accessModes and selector learn the sector value only through
 * setCurrentSector.
 */
package tag.memory;

import nfc.tag.core.CommandException;
import nfc.tag.core.EventHub;
import nfc.tag.core.Interruptible;
import nfc.tag.core.Log2;
import nfc.tag.core.Resettable;
import nfc.tag.core.Session;
import nfc.tag.core.TagBase;
import nfc.tag.core.Tagged;
import nfc.commands.ExtendedProtocol;
import nfc.commands.Iso15693BasicTag;
import nfc.commands.Iso15693Tag;
import nfc.commands.Sessioned;
import nfc.commands.VicinityProtocol;

import java.util.Arrays;

//handles simple block transactions
public class BlockTag extends TagBase implements Tagged, Interruptible, Resettable, Sessioned {
   /**
    * Stays 4 when detection fails; otherwise it is the length of the block-0 response minus one.
    */
   private int bytesPerBlock = 4;

   protected Iso15693Tag accessModes;
   protected ExtendedProtocol commandSender;
   protected SectorAccessTag blockSource;
   protected Iso15693BasicTag selector;

   protected int currentSector;
   protected EventHub notifier;

   public BlockTag(Session session, byte[] uid) {
      super(session);

      data = Arrays.copyOf(uid, uid.length);

      // Runs before the protocol fields exist, so detectBlockSize builds its own protocol objects.
      detectBlockSize(session, uid);

      accessModes = new Iso15693Tag(session, uid);
      commandSender = new ExtendedProtocol(session, uid);
      blockSource = new SectorAccessTag(accessModes);
      selector = new Iso15693BasicTag(session, uid);
      // Stored without calling setMaxReadBlocks; accessModes and selector follow it only after
      // setCurrentSector.
      currentSector = 0x20;

      notifier = new EventHub();
      notifier.register(blockSource);
   }

   /**
    * Tries ExtendedProtocol.readSingleBlockAt(0) first, and VicinityProtocol with a two-byte
    * address only if that throws. For example, a 5-byte response sets 4 bytes per block.
    */
   private void detectBlockSize(Session session, byte[] uid) {
      //read block 0 to determine the block length
      ExtendedProtocol extendedProtocol = new ExtendedProtocol(session, uid);

      try {
         byte[] buffer = extendedProtocol.readSingleBlockAt((byte) 0x00);

         //if 1st command succeeds then retrieve block length
         if (buffer != null && buffer.length > 1)
            bytesPerBlock = buffer.length - 1;
         else
            Log2.warn("Failed to determine the number of bytes per block!");

      } catch (CommandException e) {
         VicinityProtocol vicinityProtocol = new VicinityProtocol(session, uid);

         try {
            byte[] buffer = vicinityProtocol.readDefaultSingleBlock(new byte[] {0x00, 0x00});

            //check whether 2nd command is supported
            //if 2nd test succeeds then retrieve block length
            if (buffer != null && buffer.length > 1)
               bytesPerBlock = buffer.length - 1;
            else
               Log2.warn("Failed to determine the number of bytes per block!");

         } catch (CommandException ce) {
            Log2.warn("Failed to determine the number of bytes per block!");
         }
      }
   }

   @Override
   public void reset() {
      // Passed on to notifier, where blockSource and the subclasses' readers are registered.
      notifier.reset();
   }

   /**
    * Updates both accessModes and selector; SectorTag's override also updates its own protocol
    * objects.
    */
   public void setCurrentSector(int sector) {
      currentSector = sector;
      accessModes.setMaxReadBlocks(currentSector);
      selector.setMaxReadBlocks(currentSector);
   }

   @Override
   public void writeBlock(int address, byte[] data) throws CommandException {
      // Default write flags come from commandSender, while reads default to the flags of
      // accessModes.
      writeBlock(address, data, commandSender.getFlags());
   }

   public void writeBlock(int address, byte[] data, byte flags) throws CommandException {
      int size = getSize();

      // data == null is tested before data.length, so a null array gives BAD_PARAMETER. Writes are
      // not clipped: with size 256, address 250 and 8 bytes, 258 > 256 throws.
      if (address < 0 || data == null || (data.length + address) > size)
         throw new CommandException(CommandException.ErrorCode.BAD_PARAMETER);

      accessModes.writeExtension(address, data, flags, getUid());
   }

   @Override
   public byte[] readBlock(int address, int length) throws CommandException {
      return readBlock(address, length, accessModes.getFlags());
   }

   public byte[] readBlock(int address, int length, byte flags) throws CommandException {
      int size = getSize();

      // For example, with size 256, address 250 and length 10 the check passes, and the length is
      // then clipped to 6 bytes.
      if (address < 0 || address >= size || length < 0)
         throw new CommandException(CommandException.ErrorCode.BAD_PARAMETER);

      //clip the length to the end of memory
      if (address + length > size)
         length = size - address;

      return accessModes.readExtension(address, length, flags, getUid());
   }

   public int getBytesPerBlock() {
      return bytesPerBlock;
   }

   /**
    * Returns 0 here; SizedTagBase and SectorTag override it, and the range checks use whichever
    * version runs.
    */
   public int getSize() throws CommandException {
      return 0;
   }
}
