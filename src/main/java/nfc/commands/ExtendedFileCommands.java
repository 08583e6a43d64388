/*
 * Adds an extended read to the file command set. extendedReadBinaryAt builds one five-byte read
 * frame with class byte 0xA2 and sends it through the inherited transceive. extendedReadRange
 * splits a byte range into chunks no longer than the inherited maxReadLength, sends one frame per
 * chunk and gathers the payloads into one array. Any failure of a single frame surfaces as
 * CMD_FAILED and aborts the range read.
 */
package nfc.commands;

import nfc.tag.core.CommandException;
import nfc.tag.core.CommandException.ErrorCode;
import nfc.tag.core.Session;

public class ExtendedFileCommands extends FileCommands implements ExtendedFileApi {

    public byte[] extendedReadBinaryAt(byte high, byte low, byte size) throws CommandException {
        byte[] temp = new byte[5];

        // Set offset of the file
        temp[0] = (byte)0xA2;
        temp[1] = (byte)0xB0;
        temp[2] = high; // offset
        temp[3] = low; // offset
        temp[4] = size; // le

        try {
            return transceive("extendedReadBinary", temp);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new CommandException(ErrorCode.CMD_FAILED);
        }
    }

    public byte[] extendedReadRange(int byteOffset, int length) throws CommandException {
        byte[] ret = null;
        int byteIndex = byteOffset;
        int bytes2Read = length;

        while (bytes2Read > 0) {
            // Avoid reading chunk bigger than the allowed value
            int bytes2Request = bytes2Read;
            if (bytes2Request > maxReadLength) {
                bytes2Request = maxReadLength;
            }

            // * READ BINARY FRAME:
            byte highOffset = (byte)((byteIndex & 0xFF00) >> 8);
            byte lowOffset = (byte)(byteIndex & 0xFF); // keep lower stored value and convert

            byte[] data = extendedReadBinaryAt(highOffset, lowOffset, (byte)(bytes2Request & 0xFF));

            // * PARSE RESPONSE:
            // Initialise buffer to store data
            if (ret == null) {
                ret = new byte[length];
            }

            // Where the data are read
            System.arraycopy(data, 0, ret, (byteIndex - byteOffset), data.length - 2);

            byteIndex += bytes2Request;
            bytes2Read -= bytes2Request;
        }
        // With length 0 the loop never runs, so null is returned.
        return ret;
    }

    public ExtendedFileCommands(Session reader, int maxReadLength, int maxWriteLength) {
        super(reader, maxReadLength, maxWriteLength);
    }
}
