/*
 * Parses an 8-byte record entry, keeping only the big-endian number from bytes 2 and 3; arrays of
 * any other length give null.
 */
package app.file;

import nfc.tag.core.BitUtil;

public class RecordEntry {
    private int number;

    public RecordEntry(byte b, int length) {
    }

    public static RecordEntry fromBytes(byte[] data) {
        if (data.length != 8) {
            return null;
        }

        RecordEntry entry = new RecordEntry(data[0], BitUtil.toUnsigned(data[1]));
        entry.parseFields(data);
        return entry;
    }

    public int getNumber() {
        return number;
    }

    public void parseFields(byte[] data) {
        // Bytes 0x01 and 0x2C give (1 << 8) + 44 = 300; masking with 0xFF stops negative bytes
        // from sign-extending.
        number = ((data[2] & 0xFF) << 8) + (data[3] & 0xFF);
    }

}
