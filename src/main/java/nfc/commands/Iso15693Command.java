/*
 * Holds the shared state of an ISO 15693 command (session, command data, flags byte, bytes per
 * block) and the response handling its subclasses use. transceive sends a frame through the
 * Session and runs checkResponse. checkResponse treats a nonzero first byte as a tag error and
 * maps the second byte through checkError to a CommandException. Any other exception becomes
 * CMD_FAILED. sendLength and receiveLength size frames by bit 0x20 of a sub-command, and copyKey
 * places an 8-byte password into a frame.
 */
package nfc.commands;

import nfc.tag.core.BitUtil;
import nfc.tag.core.CommandException;
import nfc.tag.core.CommandException.ErrorCode;
import nfc.tag.core.Log2;
import nfc.tag.core.Session;

public class Iso15693Command {
    // ********************************************************************************
    
    /** The command data */
    protected byte[] data;
    
    // ********************************************************************************
    
    /** The context */
    protected Session reader;
    
    /** The flags */
    protected byte flags = (byte)0x22;
    
    /** The number of bytes per block */
    protected int blockSize;

    // ********************************************************************************
    
    protected int sendLength(byte subCmd) {
        // Bit 0x20 of the sub-command adds 8 bytes to both lengths: 11 versus 3 here, and 10
        // versus 2 in receiveLength.
        if (isOptionSet(subCmd)) {
            return 11;
        } else {
            return 3;
        }
    }

    protected int receiveLength(byte subCmd) {
        if (isOptionSet(subCmd)) {
            return 10;
        } else {
            return 2;
        }
    }

    protected boolean isOptionSet(byte subCmd) {
        return (((subCmd) & 0x20) == 0x20);
    }
    
    protected void checkError(byte[] data) throws CommandException {
        // Every branch throws, so a call never returns normally; unknown codes become
        // INVALID_ERROR_CODE. The raw response is attached to each exception.
        switch (data[1]) {
            case 0x01: throw new CommandException(ErrorCode.ISO15693_CMD_NOT_SUPPORTED, data);
            case 0x02: throw new CommandException(ErrorCode.ISO15693_CMD_NOT_RECOGNIZED, data);
            case 0x03: throw new CommandException(ErrorCode.ISO15693_CMD_OPTION_NOT_SUPPORTED, data);
            case 0x0F: throw new CommandException(ErrorCode.CMD_FAILED, data);
            case 0x10: throw new CommandException(ErrorCode.ISO15693_BLOCK_NOT_AVAILABLE, data);
            case 0x11: throw new CommandException(ErrorCode.ISO15693_BLOCK_ALREADY_LOCKED, data);
            case 0x12: throw new CommandException(ErrorCode.ISO15693_BLOCK_IS_LOCKED, data);
            case 0x13: throw new CommandException(ErrorCode.ISO15693_BLOCK_PROGRAMMING_FAILED, data);
            case 0x14: throw new CommandException(ErrorCode.ISO15693_BLOCK_LOCKING_FAILED, data);
            case 0x15: throw new CommandException(ErrorCode.ISO15693_BLOCK_PROTECTED, data);
            default:
                throw new CommandException(ErrorCode.INVALID_ERROR_CODE, data);
        }
    }
    
    protected void checkResponse(byte[] data) throws CommandException {
        // A null reply passes without a check, and a reply whose first byte is 0 counts as
        // success.
        if (data != null) {
            if (data[0] != 0) {
                // TAG in error
                if (data.length >= 2) {
                    checkError(data);
                } else {
                    throw new CommandException(ErrorCode.CMD_FAILED, data);
                }
            }
        }
    }

    protected void copyKey(byte[] dest, int offset, byte[] passwords) throws CommandException {
        // dest must have room for 8 bytes from offset. The bytes copied are those of
        // BitUtil.toKeyBytes(passwords), not of passwords itself.
        if ((passwords == null)  || (passwords.length != 8)) {
            throw new CommandException(ErrorCode.BAD_PARAMETER);
        }
        System.arraycopy(BitUtil.toKeyBytes(passwords), 0, dest, offset, 8);
    }
    
    // ********************************************************************************
    
    /**
     * Send and transceive data
     * @param message The trace message
     * @param data The data to be send
     * @return The answer
     */
    public byte[] transceive(String message, byte[] data) throws CommandException {
        try {
            byte[] ret = reader.transceive(this.getClass().getSimpleName(), message, data);
            checkResponse(ret);
            return ret;
        } catch (CommandException ex) {
            // The tag's error code, or the channel's, reaches the caller as it is.
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new CommandException(ErrorCode.CMD_FAILED);
        }
    }

    // ********************************************************************************

    public byte[] getData() {
        // Returns the stored array itself, so changes made by the caller alter this object's data.
        return data;
    }
    
    public void setData(byte[] data) {
        // A null argument is ignored and the previous data is kept. Otherwise a clone is stored,
        // so later changes to the caller's array don't reach this object.
        if (data != null) {
            this.data = data.clone();
        }
    }

    // ********************************************************************************

    public byte getFlags() {
        return flags;
    }

    public void setFlags(byte flags) {
        this.flags = flags;
    }
    
    // ********************************************************************************

    public Iso15693Command(Session reader, byte[] data, byte flags, int blockSize) {
        this.reader = reader;
        this.setData(data);
        this.flags = flags;
        this.blockSize = blockSize;
        // A block size of 0 is only logged; the object is still built.
        if (blockSize == 0) {
            // Fault tolerance
            Log2.error("Error! Invalid nbrOfBytesPerBlock");
        }
    }
}
