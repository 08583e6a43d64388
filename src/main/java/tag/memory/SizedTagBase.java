/*
 * Sizes tag memory from the last block number that blockInfo reports, and sets both command
 * objects to read multiple blocks but write single ones. blockInfo is built over transport and
 * registered with notifier.
 */
package tag.memory;

import nfc.tag.core.CommandException;
import nfc.tag.core.Interruptible;
import nfc.tag.core.Session;
import nfc.tag.core.Tagged;
import nfc.commands.EasDynConfigProtocol;
import nfc.commands.Sessioned;

public class SizedTagBase extends BlockTag implements Tagged, Interruptible, Sessioned {
   protected EasDynConfigProtocol transport;
   protected CachedBlock blockInfo;

   public SizedTagBase(Session session, byte[] uid) {
      super(session, uid);

      accessModes.setReadMultipleSupport(true);
      accessModes.setWriteMultipleSupport(false);

      selector.setReadMultipleSupport(true);
      selector.setWriteMultipleSupport(false);

      transport = new EasDynConfigProtocol(session, uid);
      blockInfo = new BlockReader(transport);

      notifier.register(blockInfo);
   }

   @Override
   public int getSize() throws CommandException {
      return getBlockCount() * getBytesPerBlock();
   }

   /**
    * For example, a last block number of 63 gives 64 blocks; at 4 bytes per block, getSize is 256.
    */
   public int getBlockCount() throws CommandException {
      return blockInfo.getBlockNumber() + 1;
   }
}
