package nfc.commands;

import nfc.tag.core.BitUtil;
import nfc.tag.core.CommandException;
import nfc.tag.core.CommandException.ErrorCode;
import nfc.tag.core.Session;
import nfc.tag.core.Session.ReaderMode;
import java.util.Arrays;

public class Type2Commands implements Type2Api {
// ********************************************************************************

    /** The context */
    private Session reader;

    /** The number of blocks per read */
    protected int blocksPerRead;

    /** The number of blocks per write */
    protected int blocksPerWrite;

    /** The size of a block */
    protected int bytesPerBlock;

    /** The sector the tag has selected (0 on a new connection) */
    private byte currentSector;


// ********************************************************************************

    /**
     * Check if the exchange was a ACK/NACK and throw CommandException
     * @param data The data to be check
     */
    protected void checkAck(byte[] data) throws CommandException {
        if ((data != null) && (data.length == 1)) {
            if (data[0] != 0x0A) {
                checkNack(data);
            }
        }
    }

    protected void checkNack(byte[] data) throws CommandException {
        switch (data[0]) {
            case 0x00:
            case 0x01:
            case 0x04:
            case 0x05:
                throw new CommandException(ErrorCode.NFC_TYPE2_NACK, data);

            default:
                throw new CommandException(ErrorCode.NFC_TYPE2_WRONG_ACK_NACK, data);
        }
    }

    // ********************************************************************************

    /**
     * Read command
     * @param bufferIndex The index of the buffer to be return
     * @return The byte data
     */
    public byte[] readBlock(byte bufferIndex) throws CommandException {
        byte[] data = new byte[2];
        data[0] = 0x30;
        data[1] = bufferIndex;
        try {
            return transceive("type2_read", data);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new CommandException(ErrorCode.CMD_FAILED);
        }
    }

    /**
     * Write command
     * @param bufferIndex The index of the buffer to be write
     * @param data The byte data
     * @return The answer
     */
    public byte[] writeBlock(byte bufferIndex, byte[] data) throws CommandException {
        if (data.length != (bytesPerBlock * blocksPerWrite)) {
            throw new CommandException(ErrorCode.BAD_PARAMETER);
        }
        byte[] temp = new byte[2 + data.length];
        temp[0] = (byte)0xA2;
        temp[1] = bufferIndex;
        System.arraycopy(data, 0, temp, 2, data.length);
        try {
            return transceive("type2_write", temp);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new CommandException(ErrorCode.CMD_FAILED);
        }
    }

    // ********************************************************************************

    public void writeBlocks(int blockOffset, byte[] data) throws CommandException {
        final int bufferSize = bytesPerBlock * blocksPerWrite;

        // Check parameters
        int startBlock = blockOffset;
        int numBlocks = BitUtil.ceilDiv(data.length, bufferSize);

        // Align data
        final byte[] buffer = new byte[numBlocks * bufferSize];
        Arrays.fill(buffer, (byte)0xFF);
        System.arraycopy(data, 0, buffer, 0, data.length);

        for (int i = 0; i < numBlocks; i++) {
            // Block number
            int blockNumber = startBlock + i;
            byte[] blockData = new byte[bufferSize];

            // Initialize the block that will be write
            System.arraycopy(buffer, (i * bufferSize), blockData, 0, bufferSize);
            byte bufferIndex = (byte)(blockNumber % 256);

            // When the block is in another sector than the selected one, ask for TAG sectorization
            byte sectorIndex = (byte)(blockNumber / 256);
            if (sectorIndex != currentSector) {
                selectSector(sectorIndex);
            }
            writeBlock(bufferIndex, blockData);
        }
    }

    // ********************************************************************************

    public byte[] selectSector(byte sectorIndex) throws CommandException {
        sectorSelect1();
        byte[] ret = sendSectorSelect2(sectorIndex);
        currentSector = sectorIndex;
        return ret;
    }

    /** Select a sector (1st command) */
    public byte[] sectorSelect1() throws CommandException {
        try {
            return transceive("type2_sectorSelectCmdPacket1", new byte[] {(byte)0xC2, (byte)0xFF});
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new CommandException(ErrorCode.CMD_FAILED);
        }
    }

    /** Select a sector (2nd command) */
    public byte[] sendSectorSelect2(byte selectIndex) throws CommandException {
        byte[] data = new byte[4];
        data[0] = selectIndex;
        try {
            return transceive("type2_sectorSelectCmdPacket2", data);
        } catch (CommandException ex) {
            if ((ex.getErrorCode() != ErrorCode.RFREADER_NO_RESPONSE) && (ex.getErrorCode() != ErrorCode.TAG_NOT_IN_THE_FIELD)) {
                ex.printStackTrace();
                throw new CommandException(ErrorCode.CMD_FAILED);
            }
            return null;
        }
    }

    public byte[] readBlocks(int blockOffset, int numBlocks) throws CommandException {
        int length = bytesPerBlock * numBlocks;
        // To store the number of block per read because the gap, or the blocks
        // left in the sector, can be smaller than the standard number of blockPerRead
        int blocksThisRead = blocksPerRead;
        int blocksRead = 0;
        byte[] buffer = new byte[length];
        Arrays.fill(buffer, (byte)0xFF);

        for (int i = 0; blocksRead < numBlocks; i += blocksThisRead, blocksRead += blocksThisRead) {
            int blockNumber = blockOffset + i;
            // Detect if we reached the end of the requested blocks, or of the sector: a read
            // rolls over to the sector's first block, so take the blocks up to its end only
            int gap = numBlocks - blocksRead;
            blocksThisRead = Math.min(Math.min(blocksPerRead, gap), 256 - (blockNumber % 256));

            // Used to get the lowest byte of I (1/X)
            byte bufferIndex = (byte)(blockNumber % 256);
            // Used to get the highest byte of I (X > 255)
            byte sectorIndex = (byte)(blockNumber / 256);

            // When the block is in another sector than the selected one, ask for TAG sectorization
            if (sectorIndex != currentSector) {
                selectSector(sectorIndex);
            }

            byte[] data = readBlock(bufferIndex);
            if (data == null) {
                throw new CommandException(ErrorCode.CMD_FAILED);
            } else if (data.length != (blocksPerRead * bytesPerBlock)) {
                throw new CommandException(ErrorCode.CMD_FAILED, data);
            }
            System.arraycopy(data, 0, buffer, (blocksRead * bytesPerBlock), (blocksThisRead * bytesPerBlock));
        }

        if (blocksRead == 0) {
            throw new CommandException(ErrorCode.CMD_FAILED);
        }
        return buffer;
    }

    // ********************************************************************************

    public void writeBytes(int byteOffset, byte[] data) throws CommandException {
        int bufferSize = bytesPerBlock * blocksPerWrite;
        final int bytesToWrite = data.length;

        if (byteOffset < 0) {
            throw new CommandException(ErrorCode.BAD_PARAMETER);
        }

        // Adjust with 'bytes to blocks' logic
        int blockOffset = byteOffset / bufferSize;
        int bytesToSkip = byteOffset % bufferSize;
        int endByteIndex = byteOffset + bytesToWrite - 1;
        int blockEnd = endByteIndex / bufferSize;
        int bytesToSkipAfter = (endByteIndex % bufferSize) + 1;

        // Pre-buffer to 0xFF
        int numBlocks = blockEnd - blockOffset + 1;
        byte[] buffer = new byte[numBlocks * bufferSize];
        Arrays.fill(buffer, (byte)0xFF);

        // Read first block only if needed
        if (bytesToSkip != 0) {
            byte[] buffTemp = readBlocks(blockOffset, 1);
            System.arraycopy(buffTemp, 0, buffer, 0, bufferSize);
        }

        // Read last block only if needed
        if (bytesToSkipAfter != bufferSize) {
            byte[] buffTemp = readBlocks(blockEnd, 1);
            System.arraycopy(buffTemp, 0, buffer, (buffer.length - bufferSize), bufferSize);
        }

        // Where the data are written
        System.arraycopy(data, 0, buffer, bytesToSkip, data.length);

        writeBlocks(blockOffset, buffer);
    }

    public byte[] readBytes(int byteOffset, int length) throws CommandException {
        int bufferSize = bytesPerBlock;
        if ((byteOffset < 0) || (length <= 0)) {
            throw new CommandException(ErrorCode.BAD_PARAMETER);
        }

        // Adjust with 'bytes to blocks' logic
        int blockOffset = byteOffset / bufferSize;
        int bytesToSkip = byteOffset % bufferSize;
        int endByteIndex = byteOffset + length - 1;
        int blockEnd = (endByteIndex / bufferSize);

        int numBlocks = blockEnd - blockOffset + 1;
        // Pre-buffer to 0xFF
        byte[] buffer = new byte[(numBlocks * bufferSize)];
        Arrays.fill(buffer, (byte)0xFF);

        buffer = readBlocks(blockOffset, numBlocks);
        if (buffer == null) {
            throw new CommandException(ErrorCode.CMD_FAILED);
        } else if (buffer.length != (numBlocks * bufferSize)) {
            throw new CommandException(ErrorCode.CMD_FAILED, buffer);
        }

        byte[] data = new byte[length];

        // Where the data are written
        System.arraycopy(buffer, bytesToSkip, data, 0, data.length);
        return data;
    }

    // ********************************************************************************

    /**
     * Send and transceive data
     * @param message The trace message
     * @param data The data to be send
     * @return The answer
     */
    public byte[] transceive(String message, byte[] data) throws CommandException {
        byte[] ret = reader.transceive(this.getClass().getSimpleName(), message, data);
        if (reader.getMode() != ReaderMode.ISO14443A_TRANSPARENT) {
            checkAck(ret);
        }
        return ret;
    }

    // ********************************************************************************

    public Type2Commands(Session reader, int bytesPerBlock, int blocksPerRead, int blocksPerWrite) {
        this.reader = reader;
        this.bytesPerBlock = bytesPerBlock;
        this.blocksPerRead = blocksPerRead;
        this.blocksPerWrite = blocksPerWrite;
    }

    public Type2Commands(Session reader) {
        this(reader, 4, 4, 1);
    }
}
