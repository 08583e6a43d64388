/*
 * Exposes multi-block reads and writes for an ISO 15693 tag. Both, and their settings (maximum
 * read blocks, read and write multiple support), are delegated to a MultiBlockAccessor that the
 * constructor builds from the same session, data, flags and block size.
 */
package nfc.commands;

import nfc.tag.core.CommandException;
import nfc.tag.core.Session;

public class Iso15693Tag extends Iso15693Command implements Iso15693Api {
    private MultiBlockAccessor extension;

    public Iso15693Tag(Session reader, byte[] data) {
        // Defaults are flags 0x22 and 4 bytes per block.
        this(reader, data, (byte)0x22, 4);
    }

    public Iso15693Tag(Session reader, byte[] data, byte flags, int blockSize) {
        super(reader, data, flags, blockSize);


        new ExtendedProtocol(reader, data, flags, blockSize);


        extension = new MultiBlockAccessor(reader, data, flags, blockSize);
    }

    public void setMaxReadBlocks(int value) {
        extension.setMaxReadBlocks(value);
    }

    public void setWriteMultipleSupport(boolean value) {
        extension.setWriteMultipleSupport(value);
    }

    public void setReadMultipleSupport(boolean value) {
        extension.setReadMultipleSupport(value);
    }

    // ********************************************************************************

    public void writeExtension(int blockOffset, byte[] data, byte subCmd, byte[] password) throws CommandException {
        extension.writeAt(blockOffset, data, subCmd, password);
    }

    public byte[] readExtension(int blockOffset, int numBlocks, byte subCmd, byte[] password) throws CommandException {
        // blockOffset and numBlocks count blocks, not bytes, and are passed with the sub-command
        // and password to the accessor unchanged.
        return extension.readBytes(blockOffset, numBlocks, subCmd, password);
    }

}
