package nfc.commands;

import nfc.tag.core.BitUtil;
import nfc.tag.core.CommandException;
import nfc.tag.core.CommandException.ErrorCode;
import nfc.tag.core.Log2;
import nfc.tag.core.Session;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import lombok.SneakyThrows;
import tag.memory.BlockBuffer;

/**
 * Block and byte range reads and writes for vicinity tags,
 * collected in an internal buffer.
 */
public class BufferedVicinityProtocol extends Iso15693Command implements BufferedOperations {

    // collects the data read from the tag
    private ByteArrayOutputStream buffer;

    /**
     * All block reads and writes go through this instance, built with the same session, uid, flags
     * and block size.
     */
    private VicinityProtocol vicinityProtocol;

    /**
     * Upper limit on blocks per multiple block read; setMaxBlocks changes it.
     */
    private int maxBlocks = 32;

    public BufferedVicinityProtocol(Session session, byte[] uid) {
        // As in VicinityProtocol, the default flags 42 include bit 8.
        this(session, uid, (byte) 42,
                4);
    }

    public BufferedVicinityProtocol(Session session, byte[] uid, byte flags, int byteBlockSize) {
        super(session, uid, flags, byteBlockSize);

        // 8 is the PROTOCOL_FORMAT_EXTENSION flag
        if ((flags & 8) == 0) {
            Log2.log("Error! Flag PROTOCOL_FORMAT_EXTENSION is mandatory for this class");
        }

        vicinityProtocol = new VicinityProtocol(session, uid, flags, byteBlockSize);

        // One shared buffer, reset at the start of each readBlocks call, so calls on one instance
        // must not overlap.
        buffer = new ByteArrayOutputStream();
    }

    /**
     * Reads a single block at the given block address.
     */
    @SneakyThrows
    public byte[] readBlock(int blockAddress,
            byte flags,
            byte[] key) {
		// The address must fit the two bytes sent to the tag.
		if (blockAddress < 0 || blockAddress > 0xFFFF) {
            throw new CommandException(ErrorCode.BAD_PARAMETER);
        }
		return vicinityProtocol.readSingleBlockVicinity(BitUtil.toTwoBytes(blockAddress), flags, key);
	}

    private void appendToBuffer(byte[] aBarray, int off, int length) {
    	if (buffer != null && aBarray != null) {
    		// The write uses the caller's offset and length, so the length must not run past the
    		// array.
    		buffer.write(aBarray, off, length);
    	}
    }

    @SneakyThrows
    private void throwWithBuffer(ErrorCode errorCode) {
            // The exception carries everything read so far, so callers can keep the partial data.
            byte[] bufData = null;
            if (buffer != null) {
                bufData = buffer.toByteArray();
            }
            throw new CommandException(errorCode, bufData);
    }

    /** Writes n consecutive blocks from blockData one block at a time.
     */
    private void writeChunks(int address, int n, byte[] blockData, byte flags, byte[] key) throws CommandException {
        // blockData must hold at least n * blockSize bytes, or arraycopy throws.
        for (int i = 0; i < n; i++) {
            byte[] blocks = new byte[blockSize];
            int start = i * blockSize;
            System.arraycopy(blockData, start, blocks, 0, blockSize);
            writeBlock(address + i, blocks, flags, key);
        }
    }

    /** Reads n blocks one by one and appends them to the buffer.
     * On failure the data read so far is passed with the exception.
     */
    private void readSingleBlocks(int address, int n, byte flags, byte[] key) {
        for (int i = 0; i < n; i++) {
            int blockAddress = address + i;
            try {
                byte[] barray = readBlock(blockAddress, flags, key);
                if (barray != null) {
                    // The first response byte is not stored; only the bytes after it go into the
                    // buffer.
                    appendToBuffer(barray, 1, barray.length - 1);
                }
            } catch (Exception e) {
                // readBlock throws CommandException without declaring it
                if (!(e instanceof CommandException)) {
                    // Exceptions other than CommandException pass through unchanged, without the
                    // buffer.
                    throw e;
                }
                throwWithBuffer(((CommandException) e).getErrorCode());
            }
        }
    }

    /** Returns the max number of blocks to read in one call.
     * 
     * @param sizeOfOneBlock in byte
     * @return max blocks
     */
    private int maxBlocksFor(int sizeOfOneBlock) {
    	// Three bytes of each frame are kept for non-block data. With a frame size of 64 and 4
    	// byte blocks, the result is 61 / 4 = 15, then capped by maxBlocks.
    	int maxLength = reader.getMaxResponseLength() - 3;
    	int blocks = maxLength / sizeOfOneBlock;
    	return Math.min(blocks, maxBlocks);
    }


	/**
	 * Reads n blocks, first with multiple block reads and falling back to single reads. The
	 * returned BlockBuffer holds as many blocks as were read.
	 */
	public BlockBuffer readBlocks(int blockAddress, int n,
			byte flags, byte[] key) throws CommandException {
		// with the option flag each block is preceded by an extra byte
		boolean isMaskSet = ( (flags & 0x40) == 0x40 );
        // With the 0x40 flag each block takes one extra byte. With blockSize 4 that is 5 bytes per
        // block.
        int effBlockSize = blockSize;
		if (isMaskSet) {
		    effBlockSize++;
		}
        // The chunk size is computed from the effective block size, so extra bytes lower the
        // count. For example, 61 / 5 = 12 instead of 15.
        int bSize = maxBlocksFor(effBlockSize);
        
        // collect data
        buffer.reset();
        // number of blocks read so far
        int blocksRead = 0;
        // Progress comes from the buffer size, not from the requested count. A short multiple
        // block response therefore restarts at the first block that is still missing.
        while (blocksRead < n) {
            int address = blocksRead + blockAddress;
            int blocksLeft = n - blocksRead;
            int blocksToRead;
            boolean multiIsSuccessful = false;
            // try to read multiple blocks
            if (blocksLeft > 1) {
                blocksToRead = Math.min(bSize, blocksLeft);
                // The hard cap of 32 keeps n - 1 within the count byte no matter what maxBlocks is
                // set to.
                blocksToRead = Math.min(blocksToRead, 32);
                try {
                    byte[] barray = readChunk(address, blocksToRead, flags, key);
                    if (barray != null) {
                        appendToBuffer(barray, 1, barray.length - 1);
                    }
                    multiIsSuccessful = true;
                } catch (CommandException ce) {
                    // fall back to single block reads below
                }
            } else {
                blocksToRead = 1;
            }
            
            // After a failed multiple read, the same range is read block by block. A failure there
            // ends the whole call with the partial buffer.
            if (!multiIsSuccessful) {
                // multiread command does not seem to be supported, 
                // fall back to single read
                readSingleBlocks(address, blocksToRead, flags, key);
            }
            // adjust offset for effective number of blocks
            blocksRead = buffer.size() / effBlockSize;
        }
        // Reached only for n <= 0, since each loop pass either adds data or throws.
        if (blocksRead == 0) {
            throw new CommandException(ErrorCode.CMD_FAILED);
        }
        // copy to final buffer
        BlockBuffer bb = new BlockBuffer(blocksRead, blockSize);
        byte[] barray = buffer.toByteArray();
        // if we have set mask bytes we have to copy each data chunk and mask separately
        if (isMaskSet) {
            // Each record is one extra byte followed by the block data. For blockSize 4, block i
            // starts at 5 * i and its data at 5 * i + 1.
            for (int i = 0; i < blocksRead; i++) {
                int start = i * effBlockSize;
                bb.mask[i] = barray[start];
                System.arraycopy(barray, start + 1, bb.buffer, i * blockSize, blockSize);
            }        
        } else {
            // Without the mask flag the buffer is plain block data, copied in one step.
            System.arraycopy(barray, 0, bb.buffer, 0, bb.buffer.length);
        }
        return bb;
	}

	/** Overrides the max number of blocks read with one multiple block command.
	 * @param blocks
	 */
	public void setMaxBlocks(int blocks) {
		// Values above 32 have no effect, because readBlocks also caps at 32.
		maxBlocks = blocks;
	}



	public void writeBlocks(int blockAddress, byte[] blockData,
			byte flags, byte[] key) throws CommandException {
        // The data is padded to whole blocks with 0xFF. For example, 10 bytes with blockSize 4
        // gives n = 3, and bytes 10 and 11 are 0xFF.
        int n = BitUtil.ceilDiv(blockData.length, blockSize);
        int bufSize = blockSize * n;
        byte[] effData = new byte[bufSize];
        Arrays.fill(effData, (byte) 0xFF);
        System.arraycopy(blockData, 0, effData, 0, blockData.length);
        // just write each block chunk for itself
        for (int i = 0; i < n; i++) {
            byte[] blocks = new byte[blockSize * 1];
            int start = i * blockSize;
            System.arraycopy(effData, start, blocks, 0, blockSize * 1);
            // Each block is written with its own command at consecutive addresses.
            writeChunks(blockAddress + i, 1, blocks, flags, key);
        }
	}

	public byte writeBlock(int blockAddress, byte[] blockData, byte flags,
			byte[] key) throws CommandException {

		if (blockAddress < 0 || blockAddress > 0xFFFF) {
	        throw new CommandException(ErrorCode.BAD_PARAMETER);
	    }
	
	    if (blockAddress > 0xFFFF) {
	        throw new CommandException(ErrorCode.BAD_PARAMETER);
	    }
	
	    // The address goes out as two bytes, so 0xFFFF is the highest block.
	    byte[] addrArray = BitUtil.toTwoBytes(blockAddress);
	
	    return vicinityProtocol.writeSingleBlockVicinity(addrArray, blockData, flags, key);
	}

	public byte[] readBytes(int offset, int len, byte flags, byte[] key) throws CommandException {
		int blockSize = this.blockSize;
		// Zero length is rejected, because lastBlock would fall before startBlock.
		if (offset < 0 || len <= 0) {
        	throw new CommandException(ErrorCode.BAD_PARAMETER);
        }
        int startBlock = offset / blockSize;
        int startOffset = offset % blockSize;
        // For offset 5, len 6 and blockSize 4: startBlock 1, startOffset 1, lastBlock 2, and 8
        // bytes are read.
        int lastBlock = (offset + len - 1) / blockSize;
        int readSize = (lastBlock - startBlock + 1) * blockSize;
        byte[] readData = new byte[readSize];
        Arrays.fill(readData, (byte) 0xFF);
        
        // read whole block range
        BlockBuffer bb = readBlocks(startBlock, lastBlock - startBlock + 1, flags, key);
        if (bb == null || bb.buffer == null) {
            throw new CommandException(ErrorCode.CMD_FAILED);
        }

        // A short read fails the call and hands back the blocks that were received.
        if (bb.buffer.length != readData.length) {
            throw new CommandException(ErrorCode.CMD_FAILED, bb.buffer);
        }        
        byte[] result = new byte[len];
        // The copy starts inside the first block, at startOffset.
        System.arraycopy(bb.buffer, startOffset, result, 0, result.length);
        return result;
	}

	/**
	 * Partly covered first and last blocks are read back first, so bytes outside the range keep
	 * their values on the tag.
	 */
	public void writeBytes(int offset, byte[] data, byte flags, byte[] key) throws CommandException {
		int len = data.length;
		if (offset < 0) {
        	throw new CommandException(ErrorCode.BAD_PARAMETER);
        }
        
		int blockSize = this.blockSize;
        // note the integer division
        int startBlock = offset / blockSize;
        // For offset 5, six bytes and blockSize 4: startBlock 1, startOffset 1, lastBlock 2 and
        // finalOffset 3.
        int startOffset = offset % blockSize;
        int lastBlock = (offset + len - 1) / blockSize;
        // finalOffset is the number of bytes of the last block that are covered, from 1 to
        // blockSize.
        int finalOffset = (offset + len - 1) % blockSize + 1;
        byte[] readData = new byte[(lastBlock - startBlock + 1) * blockSize];
        Arrays.fill(readData, (byte) 0xFF);
                                        
        // A range that starts on a block boundary needs no read of the first block.
        if (startOffset != 0) {
        	// read first block
        	byte[] block = readBlocks(startBlock, 1, flags, key).buffer;
        	System.arraycopy(block, 0, readData, 0, this.blockSize); 
        }
        
        // When first and last block are the same, the second read copies that block to the same
        // place again.
        if (finalOffset != this.blockSize) {
            // read last block
        	byte[] block = readBlocks(lastBlock, 1, flags, key).buffer;
        	System.arraycopy(block, 0, readData, readData.length - this.blockSize, this.blockSize);        	                            
        }
        
        // The new data is written over the read blocks after both reads, so it wins where they
        // overlap.
        System.arraycopy(data, 0, readData, startOffset, data.length);
        // delegate write to writeBlocks
        writeBlocks(startBlock, readData, flags, key);
	}

	/**
     * Reads n consecutive blocks starting at the given block address
     * with a single read multiple block command.
     * @param address
     * @param n
     * @return the response of the tag
     * @throws CommandException
     */
    private byte[] readChunk(int address, int n, byte flags,
                             byte[] key) throws CommandException {
        if (n <= 0 || address < 0) {
            throw new CommandException(ErrorCode.BAD_PARAMETER);
        }
        // The last block must still fit the two byte address.
        if (address + n > 0xFFFF) {
            throw new CommandException(ErrorCode.BAD_PARAMETER);
        }
        byte[] addrBarray = BitUtil.toTwoBytes(address);
        // For vicinity the block count is decremented by 1       
        byte nByte = (byte) ((n - 1) & 0xFF);
      
        // The count byte carries n - 1. For example, 32 blocks go out as 31.
        return vicinityProtocol.readMultipleBlockVicinity(addrBarray, nByte, flags, key);        
    }
}
