/*
 * Assembles request frames for block reads and writes, in both one-byte-address and two-byte
 * extended-address forms, and for system information queries, then sends each through the
 * inherited transceive. Each frame starts with the flags byte and a fixed per-method code byte. A
 * key is copied at index 2 when isOptionSet accepts the flags, and parameters start at the offset
 * receiveLength returns. Two-byte address and range arrays are written with their elements
 * swapped, element 1 before element 0. Write methods return only the first response byte, while
 * read and info methods return the whole response.
 */
package nfc.commands;

import nfc.tag.core.CommandException;
import nfc.tag.core.CommandException.ErrorCode;
import nfc.tag.core.Session;

public class ExtendedProtocol extends Iso15693Command implements ExtendedCommands {

    public ExtendedProtocol(Session session, byte[] data) {
        // The default flags 34 and block size 4 are forwarded to the full constructor; data goes
        // to the superclass as given.
        this(session, data, (byte) 34, 4);
    }

    

    public ExtendedProtocol(Session session, byte[] data, byte flags, int byteBlockSize) {
        super(session, data, flags, byteBlockSize);
    }

    public byte extendedWriteMultipleBlock(byte[] aAddress,
            byte[] aRange,
            byte[] aBlockData,
            byte aFlags,
            byte[] aKey) throws CommandException {
        // Both two-byte arrays are length-checked before any frame is built; aBlockData is not
        // checked and must be non-null.
        if (aAddress == null || aAddress.length != 2) {
            throw new CommandException(ErrorCode.BAD_PARAMETER);
        }

        if (aRange == null || aRange.length != 2) {
            throw new CommandException(ErrorCode.BAD_PARAMETER);
        }
        int base = receiveLength(aFlags);
        // Example: with receiveLength 2 and 8 data bytes the frame is 2 + 2 + 2 + 8 = 14 bytes.
        byte[] result = new byte[base + aAddress.length + aRange.length + aBlockData.length];

        result[0] = aFlags;
        result[1] = 52;

        if (isOptionSet(aFlags)) {
            copyKey(result, 2, aKey);
        }

        // Address and range go out with their two bytes swapped, so an address array {0x01, 0x20}
        // is sent as 0x20 then 0x01.
        result[base] = aAddress[1];
        result[base + 1] = aAddress[0];
              
        result[base + 2] = aRange[1];
        result[base + 3] = aRange[0];

        System.arraycopy(aBlockData, 0, result, base + 4, aBlockData.length);

        // Only the first byte of the tag response is returned, so the response must not be empty.
        return transceive("extendedWriteMultipleBlock", result)[0];
    }

    public byte writeMultipleBlock(byte start, byte range, byte[] blockData, byte flags,
                                   byte[] key) throws CommandException {
        if (blockData == null) {
            throw new CommandException(ErrorCode.BAD_PARAMETER);
        }
        int base = receiveLength(flags);
        byte[] result = new byte[base + 2 + blockData.length];

        result[0] = flags;
        result[1] = 36;

        if (isOptionSet(flags)) {
            copyKey(result, 2, key);
        }

        // start and range are single raw bytes written after the header with no bounds check.
        result[base] = start;
        result[base + 1] = range;

        System.arraycopy(blockData, 0, result, base + 2, blockData.length);

        return transceive("writeMultipleBlock", result)[0];
    }

    public byte writeSingleBlock(byte adress, byte[] blockData, byte flags, byte[] key)
    throws CommandException {
        if (blockData == null) {
            throw new CommandException(ErrorCode.BAD_PARAMETER);
        }
        int base = receiveLength(flags);
        byte[] result = new byte[base + 1 + blockData.length];

        result[0] = flags;
        result[1] = 33;

        if (isOptionSet(flags)) {
            copyKey(result, 2, key);
        }

        // A single one-byte address precedes the block data, which is copied in full starting at
        // base + 1.
        result[base] = adress;

        System.arraycopy(blockData, 0, result, base + 1, blockData.length);

        return transceive("writeSingleBlock", result)[0];
    }

    public byte[] readMultipleBlock(byte address, byte range, byte flags, byte[] key) 
    throws CommandException {
        int base = receiveLength(flags);
        byte[] result = new byte[base + 2];

        result[0] = flags;
        result[1] = 35;

        if (isOptionSet(flags)) {
            copyKey(result, 2, key);
        }

        result[base] = address;
        result[base + 1] = range;

        return transceive("readMultipleBlock", result);
    }

    public byte[] extendedGetSystemInfo(byte what, byte flags, byte[] key) throws CommandException {
        // Unlike the other frames, what sits at fixed index 2 and the key moves to index 3, with
        // one extra byte allocated for it.
        byte[] result = new byte[receiveLength(flags) + 1];

        result[0] = flags;
        result[1] = 59;
        
        result[2] = what;
        
        if(isOptionSet(flags))
        {
            copyKey(result, 3, key);
        }

        return transceive("extendedGetSystemInfo", result);
    }

    public byte[] getSystemInfo(byte flags, byte[] key) throws CommandException {
        // The frame carries only the flags, the code and the optional key, so its length is
        // exactly receiveLength(flags).
        byte[] result = new byte[receiveLength(flags)];

        result[0] = flags;
        result[1] = 43;
        
        if(isOptionSet(flags))
        {
            copyKey(result, 2, key);
        }

        return transceive("getSystemInfo", result);
    }

    public byte[] extendedReadSingleBlock(byte[] address, byte flags, byte[] key) throws CommandException {
        if(address == null || address.length != 2)
        {
            throw new CommandException(ErrorCode.BAD_PARAMETER);
        }

        int base = receiveLength(flags);
        byte[] result = new byte[base + 2];

        result[0] = flags;
        result[1] = 48;
        
        if(isOptionSet(flags))
        {
            copyKey(result, 2, key);
        }

        // The two-byte address is swapped, as in the extended write methods.
        result[base] = address[1];
        result[base + 1] = address[0];

        return transceive("extendedReadSingleBlock", result);
    }

    public byte[] extendedReadMultipleBlock(byte[] address, byte[] range, byte flags, byte[] key) throws CommandException {
        if(address == null || address.length != 2)
        {
            throw new CommandException(ErrorCode.BAD_PARAMETER);
        }
         
        if(range == null || range.length != 2)
        {
            throw new CommandException(ErrorCode.BAD_PARAMETER);
        }

        int base = receiveLength(flags);
        // Four parameter bytes follow base: the swapped address, then the swapped range.
        byte[] result = new byte[base + address.length + range.length];

        result[0] = flags;
        result[1] = 51;
        
        if(isOptionSet(flags))
        {
            copyKey(result, 2, key);
        }

        result[base] = address[1];
        result[base + 1] = address[0];
        result[base + 2] = range[1];
        result[base + 3] = range[0];

        return transceive("extendedReadMultipleBlock", result);
    }

    public byte extendedWriteSingleBlock(byte[] address, byte[] blockData, byte flags, byte[] key) throws CommandException {
        // blockData is null-checked here together with the address, unlike in
        // extendedWriteMultipleBlock.
        if(address == null || blockData == null || address.length != 2)
        {
            throw new CommandException(ErrorCode.BAD_PARAMETER);
        }

        int base = receiveLength(flags);
        byte[] result = new byte[base + 2 + blockData.length];

        result[0] = flags;
        result[1] = 49;
        
        if(isOptionSet(flags))
        {
            copyKey(result, 2, key);
        }
        
        result[base] = address[1];
        result[base + 1] = address[0];
        
        System.arraycopy(blockData, 0, result, base + 2, blockData.length);
        
        return transceive("extendedWriteSingleBlock", result)[0];
    }

    public byte[] readSingleBlock(byte adr, byte flags, byte[] key) throws CommandException {
        int base = receiveLength(flags);
        byte[] result = new byte[base + 1];

        result[0] = flags;
        result[1] = 32;
        
        if(isOptionSet(flags))
        {
            copyKey(result, 2, key);
        }
        
        result[base] = adr;

        return transceive("readSingleBlock", result);
    }

    public byte[] getDefaultExtendedSystemInfo() throws CommandException {
        // Asks for extended system information with the fixed what-byte 0x7F and the stored flags
        // and key.
        return getExtendedSystemInfo((byte)0x7F);
    }

    public byte[] getDefaultSystemInfo() throws CommandException {
        // Uses the stored flags and data as the flags and key for getSystemInfo.
        return getSystemInfo(flags, data);
    }

    public byte[] getExtendedSystemInfo(byte what) throws CommandException {
        return extendedGetSystemInfo(what, flags, data);
    }

    public byte[] readSingleBlockAt(byte adr) throws CommandException {
        return readSingleBlock(adr, flags, data);
    }
}
