/*
 * Adds nothing to Iso15693Tag; the short constructor defaults the flags to 0x22 and the block size
 * to 4.
 */
package nfc.commands;

import nfc.tag.core.Session;

public class Iso15693BasicTag extends Iso15693Tag {

    public Iso15693BasicTag(Session reader, byte[] data) {
        this(reader, data, (byte)0x22, 4);
    }

    public Iso15693BasicTag(Session reader, byte[] data, byte flags, int blockSize) {
        super(reader, data, flags, blockSize);
    }
}
