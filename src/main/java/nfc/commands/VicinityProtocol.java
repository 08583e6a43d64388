/*
 * Builds and sends frames for single-block reads and writes, multiple-block reads and system
 * information, using two-byte block addresses. Each frame starts with the flags byte and a
 * per-method code byte. The address bytes go in swapped at the offset receiveLength returns, and
 * the key is copied at index 2 when the option bit is set. BufferedVicinityProtocol drives these
 * methods: it turns int addresses into two-byte arrays and passes block counts already reduced by
 * one.
 */
package nfc.commands;

import nfc.tag.core.CommandException;
import nfc.tag.core.CommandException.ErrorCode;
import nfc.tag.core.Log2;
import nfc.tag.core.Session;

public class VicinityProtocol extends Iso15693Command implements VicinityCommands {

    // default
    public VicinityProtocol(Session session, byte[] data) {
        // The default flags 42 are forwarded with block size 4; since 42 & 8 is 8, they pass the
        // check in the full constructor.
        this(session, data, (byte) 42, 4);
    }

    public VicinityProtocol(Session session, byte[] uid, byte flags, int byteBlockSize) {
        super(session, uid, flags, byteBlockSize);
        // 8 is the PROTOCOL_FORMAT_EXTENSION flag
        if( (flags & 8) == 0 ) {
            // A missing bit is only logged; construction still completes.
            Log2.log("Error! Flag PROTOCOL_FORMAT_EXTENSION is mandatory for this class");
        }        
    }

    public byte writeSingleBlockVicinity(byte[] address, byte[] blockData, byte flags, byte[] key) throws CommandException {
        if (blockData == null || address == null || address.length != 2) {
            throw new CommandException(ErrorCode.BAD_PARAMETER);
        }
        int recLength = receiveLength(flags);
        // The length is the header area plus two address bytes plus the full block data.
        byte[] result = new byte[recLength + 2 + blockData.length];

        result[0] = flags;
        result[1] = 33;

        // address is sent low byte first
        result[recLength] = address[1];
        result[recLength + 1] = address[0];

        if (isOptionSet(flags)) {
            copyKey(result, 2, key);
        }

        System.arraycopy(blockData, 0, result, recLength + 2, blockData.length);

        return transceive("writeSingleBlockVicinity", result)[0];
    }

    public byte[] getSystemInfoVicinity(byte flags, byte[] key) throws CommandException {
        byte[] result = new byte[receiveLength(flags)];

        result[0] = flags;
        result[1] = 43;

        if (isOptionSet(flags)) {
            copyKey(result, 2, key);
        }

        return transceive("getSystemInfoVicinity", result);
    }

    /**
     * n is placed as given after the address; BufferedVicinityProtocol.readChunk passes the block
     * count minus one.
     */
    public byte[] readMultipleBlockVicinity(byte[] address, byte n, byte flags, byte[] key) throws CommandException {
        if (address == null || address.length != 2) {
            throw new CommandException(ErrorCode.BAD_PARAMETER);
        }
        int base = receiveLength(flags);
        byte[] result = new byte[base + 3];

        result[0] = flags;
        result[1] = 35;

        result[base] = address[1];
        result[base + 1] = address[0];
        result[base + 2] = n;

        if (isOptionSet(flags)) {
            copyKey(result, 2, key);
        }

        return transceive("readMultipleBlockVicinity", result);
    }

    public byte[] readSingleBlockVicinity(byte[] address, byte flags, byte[] key) throws CommandException {
        if (address == null || address.length != 2) {
            throw new CommandException(ErrorCode.BAD_PARAMETER);
        }
        int base = receiveLength(flags);
        // The frame is the header area plus the two address bytes;
        // BufferedVicinityProtocol.readSingleBlocks drops the first byte of the returned response.
        byte[] result = new byte[base + 2];

        result[0] = flags;
        result[1] = 32;

        result[base] = address[1];
        result[base + 1] = address[0];

        if (isOptionSet(flags)) {
            copyKey(result, 2, key);
        }

        return transceive("readSingleBlockVicinity", result);
    }

    public byte[] getDefaultSystemInfo() throws CommandException {
        // Uses the getFlags and getData accessors rather than the fields that the other classes
        // read directly.
        return getSystemInfoVicinity(getFlags(), getData());
    }

    public byte[] readDefaultSingleBlock(byte[] address) throws CommandException {
        return readSingleBlockVicinity(address, getFlags(), getData());
    }
}
