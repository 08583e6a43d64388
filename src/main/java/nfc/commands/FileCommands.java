/*
 * Builds ISO 7816-4 style command frames for a file-based tag (select application, select file,
 * read binary, update binary) and sends each one through transceive to the Session. transceive
 * checks the response except in the two transparent reader modes. readRange and writeRange split a
 * byte range into frames no larger than maxReadLength and maxWriteLength, and limitReadLength and
 * limitWriteLength can only lower those bounds. The frame builders turn any exception into
 * CMD_FAILED, so a failed frame aborts a range call midway.
 */
package nfc.commands;

import nfc.tag.core.BitUtil;
import nfc.tag.core.CommandException;
import nfc.tag.core.CommandException.ErrorCode;
import nfc.tag.core.Session;
import nfc.tag.core.Session.ReaderMode;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FileCommands implements FileApi {

    // ********************************************************************************

    /** The context */
    private Session reader;

    /** The max number of bytes to read at once */
    protected int maxReadLength;

    /** The max number of bytes to write at once */
    protected int maxWriteLength;

    /**
     * Static, so one lock is shared by every instance of this class and its subclasses in the
     * process.
     */
    public static final Lock lock = new ReentrantLock();

    // ********************************************************************************

    public byte[] updateBinaryAt(byte high, byte low, byte[] data) throws CommandException {
        // A frame carries at most maxWriteLength data bytes; writeRange splits larger data before
        // calling this.
        if (data.length > maxWriteLength) {
            throw new CommandException(ErrorCode.BAD_PARAMETER);
        }

        // Five header bytes (class, instruction, two offset bytes, length) come first, followed by
        // the data.
        byte[] temp = new byte[data.length + 4 + 1];

        // Set offset of the file
        temp[0] = 0x00;
        temp[1] = (byte)0xD6;
        temp[2] = high; // msb
        temp[3] = low; // lsb
        temp[4] = (byte)data.length; // lc

        System.arraycopy(data, 0, temp, 5, data.length);
        try {
            return transceive("updateBinary", temp);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new CommandException(ErrorCode.CMD_FAILED);
        }
    }

    // ********************************************************************************

    public byte[] readBinaryAt(byte high, byte low, byte length) throws CommandException {
        // The length byte is compared as unsigned, so (byte)0xC8 counts as 200, not -56.
        if (BitUtil.toUnsigned(length) > maxReadLength) {
            throw new CommandException(ErrorCode.BAD_PARAMETER);
        }

        byte[] temp = new byte[5];

        // Set offset of the file
        temp[0] = 0x00;
        temp[1] = (byte)0xB0;
        temp[2] = high;  // offset
        temp[3] = low; // offset
        temp[4] = length; // le

        try {
            return transceive("readBinary", temp);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new CommandException(ErrorCode.CMD_FAILED);
        }
    }

    // ********************************************************************************

    public void writeRange(int byteOffset, byte[] data) throws CommandException {
        // Example with maxWriteLength 50: 120 bytes at offset 0x0100 go out as 50 bytes at 0x0100,
        // 50 at 0x0132 and 20 at 0x0164. Empty data sends nothing. A failing chunk throws after
        // the earlier chunks are already written.
        int length = data.length;
        int offset = 0;

        while (length > 0) {
            int numBytes = length;
            // Avoid to write chunk bigger than the allowed value
            if (numBytes > maxWriteLength) {
                numBytes = maxWriteLength;
            }
            length -= numBytes;

            // * WRITE BINARY FRAME:
            byte[] tdata = new byte[numBytes];
            System.arraycopy(data, offset, tdata, 0, tdata.length);
            // Only the low 16 bits of the offset reach the frame.
            byte highOffset = (byte)((byteOffset & 0xFF00) >> 8);
            byte lowOffset = (byte)(byteOffset & 0xFF); // keep lower stored value
            updateBinaryAt(highOffset, lowOffset, tdata);

            offset += numBytes;
            byteOffset += numBytes;
        }
    }

    public byte[] readRange(int byteOffset, int length) throws CommandException {
        // Stays null when length is 0, because the loop then never runs, so null is returned.
        byte[] ret = null;

        int byteIndex = byteOffset;
        int remaining = length;
        int numBytes;
        while (remaining > 0) {
            // Avoid reading chunk bigger than the allowed value
            numBytes = remaining;
            if (numBytes > maxReadLength) {
                numBytes = maxReadLength;
            }

            // * READ BINARY FRAME:
            byte highOffset = (byte)((byteIndex & 0xFF00) >> 8);
            byte lowOffset = (byte)(byteIndex & 0xFF); // keep lower stored value
            byte[] recData = readBinaryAt(highOffset, lowOffset, (byte)(numBytes & 0xFF));

            // * PARSE RESPONSE:
            if (ret == null) {
                ret = new byte[length];
            }
            // Each response ends with two status bytes, which are excluded. A payload that would
            // run past the requested length is rejected rather than overflowing ret.
            if (((recData.length - 2) + (byteIndex - byteOffset)) > length) {
                throw new CommandException(ErrorCode.INVALID_DATA); // More data than requested !
            }

            // Where the data are read
            System.arraycopy(recData, 0, ret, (byteIndex - byteOffset), (recData.length - 2));

            // The index advances by the requested size, so a shorter response leaves zeros in ret
            // at the positions it did not fill.
            byteIndex += numBytes;
            remaining -= numBytes;
        }
        return ret;
    }

    // ********************************************************************************

    public byte[] selectFile(int fid) throws CommandException {
        // The identifier is converted by BitUtil.toTwoBytes, and the length byte at index 4
        // follows that array's size.
        byte[] bSid = BitUtil.toTwoBytes(fid);

        byte[] temp = new byte[bSid.length + 4 + 1];
        temp[0] = 0x00;
        temp[1] = (byte)0xA4;
        temp[2] = 0x00;
        temp[3] = 0x0C;
        temp[4] = (byte)bSid.length;

        System.arraycopy(bSid, 0, temp, 5, bSid.length);
        try {
            return transceive("SelectFile 0x" + BitUtil.toHex(fid), temp);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new CommandException(ErrorCode.CMD_FAILED);
        }
    }

    // ********************************************************************************

    public byte[] activateApplicationV1() throws CommandException {
        try {
            // A fixed select-by-name frame; it differs from the version 2 frame only at index 11.
            return transceive("Activate application MappingVersion1", new byte[] {0x00, (byte)0xA4, 0x04, 0x00, 0x07, (byte)0xD2, 0x76, 0x00, 0x00, (byte)0x85, 0x01, 0x00, 0x00});
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new CommandException(ErrorCode.CMD_FAILED);
        }
    }

    // ********************************************************************************

    public byte[] activateApplicationV2() throws CommandException {
        try {
            return transceive("Activate application MappingVersion2", new byte[] {0x00, (byte)0xA4, 0x04, 0x00, 0x07, (byte)0xD2, 0x76, 0x00, 0x00, (byte)0x85, 0x01, 0x01, 0x00});
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new CommandException(ErrorCode.CMD_FAILED);
        }
    }

    // ********************************************************************************

    public void limitReadLength(int limit) {
        // Only ever lowers the bound: with 246 stored, limit 200 leaves 200 and limit 300 leaves
        // 246.
        maxReadLength = Math.min(limit, maxReadLength);
    }

    public void limitWriteLength(int limit) {
        maxWriteLength = Math.min(limit, maxWriteLength);
    }

    // ********************************************************************************

    public byte[] activateApplication() throws CommandException {
        // Version 2 is tried first. Because activateApplicationV2 reports every failure as a
        // CommandException, any failure leads to the version 1 attempt, whose own failure reaches
        // the caller.
        try {
            return activateApplicationV2();
        } catch (CommandException ex) {
            // Fall back to mapping version 1
            return activateApplicationV1();
        }
    }

    // ********************************************************************************

    public byte[] transceive(String message, byte[] data) throws CommandException {
        byte[] ret = reader.transceive(this.getClass().getSimpleName(), message, data);

        // Only check outside the transparent modes
        if ((reader.getMode() != ReaderMode.ISO14443A_TRANSPARENT) && (reader.getMode() != ReaderMode.ISO14443B_TRANSPARENT)) {
            Config.checkResponse(ret);
        }
        return ret;
    }

    // ********************************************************************************

    public FileCommands(Session reader, int maxReadLength, int maxWriteLength) {
        this.reader = reader;
        this.maxReadLength = maxReadLength;
        this.maxWriteLength = maxWriteLength;
    }
}
