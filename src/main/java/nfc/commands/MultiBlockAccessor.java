package nfc.commands;

import nfc.tag.core.BitUtil;
import nfc.tag.core.CommandException;
import nfc.tag.core.CommandException.ErrorCode;
import nfc.tag.core.Log2;
import nfc.tag.core.Session;
import tag.memory.BlockBuffer;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Block accessor with the ability to read/write multiple blocks at a time.
 * Falls back on single block access when multiple block access is not supported or produces an error.
 */
public class MultiBlockAccessor extends Iso15693Command implements BlockOperations {

    /**
     * Whether a multiple-block command is supported.
     */
    protected enum SupportState {
        INFORMATION_NOT_AVAILABLE_YET,
        COMMAND_SUPPORTED,
        COMMAND_NOT_SUPPORTED,
    }

    /**
     * Maximum number of blocks to read at a time
     * when reading in chunks.
     */
    private int maxReadBlocks = 32;

    /**
     * Will be set either by setReadMultipleSupport(), or by the first attempt to read multiple blocks.
     */
    private SupportState readMultipleSupport = SupportState.INFORMATION_NOT_AVAILABLE_YET;;

    /**
     * Will be set either by setWriteMultipleSupport(), or by the first attempt to write multiple blocks.
     */
    private SupportState writeMultipleSupport = SupportState.INFORMATION_NOT_AVAILABLE_YET;;

    /**
     * Maximum number of blocks to write at a time.
     */
    private int writeMultipleMaxLength = 4;

    /**
     * Extended protocol stuff is delegated to this.
     */
    private ExtendedProtocol protocol;

    // an internal ByteArrayOutputStream used to read chunks.
    private ByteArrayOutputStream responseBuffer;

    /**
     * readBlocks resets and refills the one shared responseBuffer, so concurrent calls on one
     * instance would mix their data.
     */
    public MultiBlockAccessor(Session session,
                              byte[] uid,
                              byte flags,
                              int blockSize) {

        super(session, uid, flags, blockSize);

        protocol = new ExtendedProtocol(session, uid, flags, blockSize);
        responseBuffer = new ByteArrayOutputStream();
    }

    /**
     * Write maxLength blocks with a single multiple-block command. Uses 16-bit block index if needed.
     */
    private byte transmitSingle(int blockIndex, int maxLength, byte[] data, byte flags, byte[] key) throws CommandException {
        byte result = 0;

        if (maxLength <= 0 || blockIndex < 0)
            throw new CommandException(ErrorCode.BAD_PARAMETER);

        // This uses the same index and count encoding as readChunk, with the count sent minus one.
        if (blockIndex + maxLength > 0xFF) {
            if (blockIndex + maxLength > 0xFFFF)
                throw new CommandException(ErrorCode.BAD_PARAMETER);
            result = protocol.extendedWriteMultipleBlock(BitUtil.toTwoBytes(blockIndex),
                                                         BitUtil.toTwoBytes(maxLength - 1),
                                                         data, flags, key);
        } else if (blockIndex + maxLength <= 0xFF) {
            if (blockIndex > 0xFF)
                throw new CommandException(ErrorCode.BAD_PARAMETER);
            result = protocol.writeMultipleBlock((byte)blockIndex, (byte)(maxLength - 1),
                                                 data, flags, key);
        }

        return result;
    }

    private void appendResponse(byte[] buff, int index, int maxLen) {
        if (responseBuffer != null && buff != null) {
            responseBuffer.write(buff, index, maxLen);
        }
    }

    /**
     * Throws CommandException with the bytes read so far attached.
     */
    private void throwWithBuffer(ErrorCode code) {
        byte[] payload = null;

        if (responseBuffer != null) {
            payload = responseBuffer.toByteArray();
        }

        // sneakyThrow throws by itself; its return type only lets this line use throw so the
        // method needs no return path.
        throw sneakyThrow(new CommandException(code, payload));
    }

    private int maxBlocksPerChunk(int blockSize) {
        // Chunk size is bounded by what one response can carry (3 bytes of the receive limit are
        // held back) and by maxReadBlocks. For example, a receive limit of 256 with blockSize 4
        // gives 253 / 4 = 63, capped to 32; with flag 0x40, blockSize is 5 and the result is 50.
        return Math.min((reader.getMaxResponseLength() - 3) / blockSize, maxReadBlocks);
    }

    /**
     * NOTE: Throws CommandException with the bytes read so far attached if
     * something goes wrong. This partial data might be useful to API clients.
     */
    public BlockBuffer readBlocks(int blockIndex, int maxLength, byte flags, byte[] key) throws CommandException {
        boolean success;
        byte[] result;
        BlockBuffer rbb;
        int i;

        int blockSize = this.blockSize;

        if ((flags & 0x40) == 0x40)
            blockSize++;

        ByteArrayOutputStream out  = this.responseBuffer;
        int maxBlocksPerChunk = this.maxBlocksPerChunk(blockSize);

        // out.reset() resets the output stream so that we don't need
        // to allocate a new one each time.
        out.reset();

        for (i = 0; i < maxLength; ) {
            int currentBlockIndex = blockIndex + i;
            int blocksLeft = maxLength - i;
            int blocksThisRead = 1; // default to reading single block.
            success = false;

            // keeps track of whether the command is supported or not.
            if (this.canReadMultiple() && blocksLeft > 1) {
                try {
                    // blocksThisRead is set before readChunk, so if the chunk fails, the fallback
                    // below reads that same range one block at a time.
                    blocksThisRead = Math.min(maxBlocksPerChunk, blocksLeft);
                    result = this.readChunk(currentBlockIndex, blocksThisRead, flags, key);

                    if (result != null) {
                        // Byte 0 of each response is skipped, so only block data (with any
                        // per-block extra byte) reaches the buffer.
                        this.appendResponse(result, 1, result.length - 1);
                    }

                    success = true;

                    // The first successful chunk records support, so later calls skip detection.
                    if (this.readMultipleSupport == SupportState.INFORMATION_NOT_AVAILABLE_YET)
                        this.readMultipleSupport = SupportState.COMMAND_SUPPORTED;
                } catch (CommandException e) {
                    // Either error code marks the command as not supported, but only while support
                    // is still unknown. Any other error, or a state set by the setter, leaves the
                    // state alone, and just this chunk falls back to single reads.
                    if (e.getErrorCode() == ErrorCode.ISO15693_CMD_NOT_SUPPORTED || e.getErrorCode() == ErrorCode.CMD_FAILED) {
                        // if support was not known yet, assume the command is not supported
                        // and switch to single block reads.
                        if (this.readMultipleSupport == SupportState.INFORMATION_NOT_AVAILABLE_YET)
                            this.readMultipleSupport = SupportState.COMMAND_NOT_SUPPORTED;

                        success = false;
                    } else {
                        success = false;
                    }
                }
            } else {
                success = false;
            }


            if (!success) {
                // readSingles appends to out itself.
                this.readSingles(currentBlockIndex, blocksThisRead, flags, key);
            }

            // i is the number of blocks read so far.
            // out.size() tells how many bytes total have been read, extra bytes and all,
            // and blockSize includes the extra byte if there is one.
            i = out.size() / blockSize;
        }

        // throw the data into a BlockBuffer instance.

        result = out.toByteArray();

        // This is reached when maxLength is 0 or less, since the loop body never runs and
        // readSingles throws on its own errors.
        if (i == 0) {
            // couldn't read anything.
            throw new CommandException(ErrorCode.CMD_FAILED);
        }
        // BlockBuffer is sized with this.blockSize, not the local one, so the extra bytes go only
        // into mask.
        rbb = new BlockBuffer(i, this.blockSize);

        if ((flags & 0x40) == 0x40) {
            // split off the extra byte in front of each block.
            int blocksRead = i;
            i = 0;
            int x = 0;

            // With the extra byte, each block takes blockSize + 1 bytes in result. For blockSize
            // 4, block 1 has its mask at result[5] and its data at result[6..9], which lands in
            // buffer[4..7].
            while (i < blocksRead) {
                // the extra byte of the block goes into the mask.
                rbb.mask[i] = result[x];

                // reuse i, it no longer represents how many blocks were read.
                i++;
                // x represents the current position in result[]
                x++;

                // copy the bytes
                System.arraycopy(result, x, rbb.buffer, (i - 1) * this.blockSize, this.blockSize);
                // go past the bytes
                x += this.blockSize;
            }
        } else {
            System.arraycopy(result, 0, rbb.buffer, 0, rbb.buffer.length);
        }

        // return the BlockBuffer.
        return rbb;
    }

    private boolean canReadMultiple() {
        return this.readMultipleSupport != SupportState.COMMAND_NOT_SUPPORTED;
    }

    /**
     * Blocks are read one at a time and appended to the expanding internal buffer.
     * Throws a CommandException with the bytes read so far attached, carrying the
     * error code that stopped the batch read at the specific block.
     */
    private void readSingles(int startBlock, int maxLength, byte flags, byte[] key) {
        int i;
        byte[] result;

        for (i = 0; i < maxLength; i++) {
            int blockIndex = startBlock + i;

            try {
                result = this.readSingleBlock(blockIndex, flags, key);

                if (result != null) {
                    this.appendResponse(result, 1, result.length - 1);
                }
            } catch (Exception e) {
                // readSingleBlock() throws CommandException without declaring it.
                if (e instanceof CommandException) {
                    // abort processing on the first sign of trouble.
                    this.throwWithBuffer(((CommandException) e).getErrorCode());
                    // throwWithBuffer always throws, so this return is never reached.
                    return;
                }
                throw e;
            }
        }
    }

    /**
     * Read a multiple-block chunk. Uses 16-bit block index if needed.
     */
    private byte[] readChunk(int startBlock, int chunkSize, byte flags, byte[] key) throws CommandException {
        byte[] result;

        if (chunkSize <= 0 || startBlock < 0)
            throw new CommandException(ErrorCode.BAD_PARAMETER);

        int blockSize = this.blockSize;
        // Expected length is one leading byte plus the block data. For example, blockSize 4 and
        // chunkSize 3 give 4 * 3 + 1 = 13, or (4 + 1) * 3 + 1 = 16 when each block has an extra
        // byte.
        int targetLength = ((flags & 0x40) == 0x40) ? (1+blockSize) * chunkSize + 1 : blockSize * chunkSize + 1;

        // The two-byte form is used once startBlock + chunkSize passes 0xFF. For example, 250 + 5
        // = 255 still uses one byte (last block 254), while 251 + 5 = 256 switches over.
        if (startBlock + chunkSize > 0xFF) {
            // Multi-block read, extended, 16-bit block index, 16-bit block offset.
            if (startBlock + chunkSize > 0xFFFF)
                throw new CommandException(ErrorCode.BAD_PARAMETER);
            result = protocol.extendedReadMultipleBlock(BitUtil.toTwoBytes(startBlock),
                                                        BitUtil.toTwoBytes(chunkSize - 1),
                                                        flags, key);
        } else if (startBlock + chunkSize <= 0xFF) {
            // Multi-block read, 8-bit block index, 8-bit block offset.
            if (startBlock > 0xFF)
                throw new CommandException(ErrorCode.BAD_PARAMETER);
            // The count is sent as chunkSize - 1, so a 32-block chunk goes out as 31.
            result = protocol.readMultipleBlock((byte)startBlock, (byte)(chunkSize - 1), flags, key);
        } else {
            throw new CommandException(ErrorCode.BAD_PARAMETER);
        }

        // A short or long response is reported as CMD_FAILED, which readBlocks treats like an
        // unsupported command while support is unknown.
        if (result == null || result.length != targetLength) {
            Log2.error("Incorrect response length!");
            throw new CommandException(ErrorCode.CMD_FAILED, result);
        }

        return result;
    }

    /**
     * Set maximum number of blocks to read at a time when reading in chunks.
     */
    public void setMaxReadBlocks(int amount) {
        maxReadBlocks = amount;
    }

    /**
     * Read a single block. Uses 16-bit block index if needed.
     */
    public byte[] readSingleBlock(int blockIndex, byte flags, byte[] key) {
        byte[] result;

        try {
            // Valid indices are 0 to 0xFFFF; anything above 0xFF is sent as two bytes.
            if (blockIndex < 0 || blockIndex > 0xFFFF) {
                throw new CommandException(ErrorCode.BAD_PARAMETER);
            }

            if (blockIndex > 0xFF) {
                result = protocol.extendedReadSingleBlock(BitUtil.toTwoBytes(blockIndex), flags, key);
            } else if (blockIndex <= 0xFF) {
                result = protocol.readSingleBlock((byte)blockIndex, flags, key);
            } else {
                throw new CommandException(ErrorCode.BAD_PARAMETER);
            }
        } catch (CommandException e) {
            // thrown upward without being declared.
            throw sneakyThrow(e);
        }

        return result;
    }

    /**
     * Write a buffer, which does not have to be aligned to the block size.
     */
    public void writeAt(int offset, byte[] data, byte flags, byte[] key) throws CommandException {
        int blockSize = this.blockSize;
        int length = data.length;

        if (offset < 0)
            throw new CommandException(ErrorCode.BAD_PARAMETER);

        // Example with blockSize 4, offset 6 and length 5: firstBlock 1, firstBlockOffset 2,
        // lastBlock 10 / 4 = 2, lastBlockEnd 10 % 4 + 1 = 3, numberOfBlocks 2, and an 8-byte
        // buffer.
        int firstBlock = offset / blockSize;
        int firstBlockOffset = offset % blockSize;
        int lastBlock = (offset + length - 1) / blockSize;
        int lastBlockEnd = (offset + length - 1) % blockSize + 1;
        int numberOfBlocks = lastBlock - firstBlock + 1;
        byte[] buffer = new byte[numberOfBlocks * blockSize];
        byte[] blockBuffer;

        // Fill buffer with 0xFF, then with the old data of partially written blocks.
        Arrays.fill(buffer, (byte)0xFF);

        // Partly covered blocks are read first so their untouched bytes are written back
        // unchanged. When only one block is involved, both reads fetch it into the same region.
        if (firstBlockOffset != 0) {
            blockBuffer = readBlocks(firstBlock, 1, flags, key).buffer;
            System.arraycopy(blockBuffer, 0, buffer, 0, blockSize);
        }

        if (lastBlockEnd != blockSize) {
            blockBuffer = readBlocks(lastBlock, 1, flags, key).buffer;
            System.arraycopy(blockBuffer, 0, buffer, buffer.length - blockSize, blockSize);
        }

        // Then, overwrite some of its parts.
        System.arraycopy(data, 0, buffer, firstBlockOffset, data.length);

        // The buffer is already whole blocks, so writeBytes adds no padding.
        writeBytes(firstBlock, buffer, flags, key);
    }

    public byte writeSingleBlock(int blockIndex, byte[] data, byte flags, byte[] key) throws CommandException {
        byte result = 0;

        // Same split as in readSingleBlock: one-byte index up to 0xFF, two bytes above.
        if (blockIndex < 0 || blockIndex > 0xFFFF)
            throw new CommandException(ErrorCode.BAD_PARAMETER);
        else if (blockIndex > 0xFF) {
            if (blockIndex > 0xFFFF)
                throw new CommandException(ErrorCode.BAD_PARAMETER);
            result = protocol.extendedWriteSingleBlock(BitUtil.toTwoBytes(blockIndex), data, flags, key);
        } else if (blockIndex <= 0xFF) {
            if (blockIndex > 0xFF)
                throw new CommandException(ErrorCode.BAD_PARAMETER);
            result = protocol.writeSingleBlock((byte)blockIndex, data, flags, key);
        }

        return result;
    }

    /**
     * An explicit value replaces any detected state, and detection never changes it afterwards.
     */
    public void setReadMultipleSupport(boolean readMultipleSupport) {
        // manually set, so this will not change unless the caller changes it.
        this.readMultipleSupport = readMultipleSupport ? SupportState.COMMAND_SUPPORTED : SupportState.COMMAND_NOT_SUPPORTED;
    }

    /**
     * Write a buffer starting at a block; the last block is padded with 0xFF.
     */
    public void writeBytes(int blockIndex, byte[] data, byte flags, byte[] key) throws CommandException {
        int blockSize = this.blockSize;
        int dataLength = data.length;
        int blocksToWrite = BitUtil.ceilDiv(dataLength, blockSize);

        int blocksWritten = 0;
        byte[] mergedData = new byte[blocksToWrite * blockSize];
        // Bytes past data.length keep 0xFF, which pads the last block.
        Arrays.fill(mergedData, (byte)0xFF);
        System.arraycopy(data, 0, mergedData, 0, dataLength);

        for (int i = 0; i < blocksToWrite;) {
            int currentBlockIndex = blockIndex + i;
            int blocksLeft = blocksToWrite - i;
            boolean shouldWriteSingle = true;

            int currentBlocksToWrite = 1;

            if (canWriteMultiple() && blocksLeft > 1) {
                try {
                    shouldWriteSingle = false;
                    // This is the number of whole blocks that fit in one transmit. For example, 64
                    // / 4 = 16.
                    int firstBlockDistance = reader.getMaxTransceiveLength() / blockSize;
                    int addressFlags = flags & 0x20;

                    // with flag 0x20 set, 8 more bytes of the command are taken up.
                    if (addressFlags == 0x20) {
                        // This uses integer division: blockSize 4 subtracts 2 (16 becomes 14),
                        // while any blockSize above 8 subtracts nothing.
                        firstBlockDistance -= 8 / blockSize;

                        // no room left for even a single block: the fallback writes one block
                        // singly.
                        if (firstBlockDistance <= 0) {
                            currentBlocksToWrite = 1;
                            throw new CommandException(ErrorCode.RFREADER_FAILURE);
                        }
                    }

                    currentBlocksToWrite = Math.min(firstBlockDistance, blocksLeft);
                    // writeMultipleMaxLength starts at 4. For example, min(14, 10 left, 4) = 4.
                    currentBlocksToWrite = Math.min(currentBlocksToWrite, writeMultipleMaxLength);

                    byte[] dataSubsetToWrite = new byte[currentBlocksToWrite * blockSize];
                    System.arraycopy(mergedData, i * blockSize, dataSubsetToWrite, 0, currentBlocksToWrite * blockSize);
                    transmitSingle(currentBlockIndex, currentBlocksToWrite, dataSubsetToWrite, flags, key);

                    i += currentBlocksToWrite;
                    shouldWriteSingle = false;

                    if (writeMultipleSupport == SupportState.INFORMATION_NOT_AVAILABLE_YET) {
                        writeMultipleSupport = SupportState.COMMAND_SUPPORTED;
                    }
                } catch (CommandException ex) {
                    // reduce the number of blocks and retry, but not below two.
                    if (writeMultipleMaxLength > 2) {
                        writeMultipleMaxLength--;

                        Log2.info("Retrying with mWriteMultipleBlocksMaxLength = " + Integer.toString(writeMultipleMaxLength));
                        continue;
                    } else {
                        // if support was not known yet and the command failed or is not supported,
                        // assume multiple block writes are not supported; write single blocks.
                        if ((ex.getErrorCode() == ErrorCode.ISO15693_CMD_NOT_SUPPORTED || ex.getErrorCode() == ErrorCode.CMD_FAILED)
                            && writeMultipleSupport == SupportState.INFORMATION_NOT_AVAILABLE_YET) {
                            // Support is only downgraded while it is unknown. When it was set to
                            // supported, each failing chunk is tried again as a multiple write
                            // before falling back.
                            writeMultipleSupport = SupportState.COMMAND_NOT_SUPPORTED;
                        }

                        shouldWriteSingle = true;
                    }
                }
            }

            // currentBlocksToWrite still holds the size of the failed attempt, so exactly those
            // blocks are written singly.
            if (shouldWriteSingle) {
                byte[] dataSubsetToWrite = new byte[currentBlocksToWrite * blockSize];
                System.arraycopy(mergedData, i * blockSize, dataSubsetToWrite, 0, currentBlocksToWrite * blockSize);
                writeBlocks(currentBlockIndex, currentBlocksToWrite, dataSubsetToWrite, flags, key);

                i += currentBlocksToWrite;
            }
        }
    }

    private void writeBlocks(int blockIndex, int blocksToWrite, byte[] data, byte flags, byte[] key) throws CommandException {
        int blockSize = this.blockSize;
        byte[] singleBlockData;

        for (int i = 0; i < blocksToWrite; i++) {
            singleBlockData = new byte[blockSize];
            System.arraycopy(data, i * blockSize, singleBlockData, 0, blockSize);

            this.writeSingleBlock(blockIndex + i, singleBlockData, flags, key);
        }
    }

    private boolean canWriteMultiple() {
        return this.writeMultipleSupport != SupportState.COMMAND_NOT_SUPPORTED;
    }

    public void setWriteMultipleSupport(boolean writeMultipleSupport) {
        // manually set, so this will not change unless the caller changes it.
        this.writeMultipleSupport = writeMultipleSupport ? SupportState.COMMAND_SUPPORTED : SupportState.COMMAND_NOT_SUPPORTED;
    }

    /**
     * Read a buffer of arbitrary length, aligning the call to multiple blocks.
     */
    public byte[] readBytes(int offset, int length, byte flags, byte[] key) throws CommandException {
        int blockSize = this.blockSize;

        if (offset < 0 || length <= 0)
            throw new CommandException(ErrorCode.BAD_PARAMETER);

        // Example with blockSize 4, offset 6 and length 5: blocks 1 and 2 are read, then 5 bytes
        // are copied starting at index 2.
        int firstBlock = offset / blockSize;
        int firstBlockOffset = offset % blockSize;
        int lastBlock = (offset + length - 1) / blockSize;
        int numberOfBlocks = lastBlock - firstBlock + 1;

        byte[] buff = new byte[numberOfBlocks * blockSize];
        Arrays.fill(buff, (byte)0xFF);

        BlockBuffer blocksResult = this.readBlocks(firstBlock, numberOfBlocks, flags, key);
        byte[] result = blocksResult != null ? blocksResult.buffer : null;

        if (result == null) {
            throw new CommandException(ErrorCode.CMD_FAILED);
        }

        // The length check guards the copy below against a short block buffer.
        if (result.length != buff.length) {
            throw new CommandException(ErrorCode.CMD_FAILED, result);
        }

        byte[] finalResult = new byte[length];
        System.arraycopy(result, firstBlockOffset, finalResult, 0, finalResult.length);

        return finalResult;
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast is not checked at runtime and the checked exception propagates
        // unchanged without being declared.
        throw (T) thrown;
    }
}
