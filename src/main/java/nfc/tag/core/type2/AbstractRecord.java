/*
 * Caches a four-byte capability record from the card and refreshes it on demand after reset.
 * Subclasses supply readCard. getSize calls refresh, which rereads and parses the record when it
 * is stale. serialize rebuilds the four bytes from the parsed fields.
 */
package nfc.tag.core.type2;

import nfc.tag.core.BitUtil;
import nfc.tag.core.CommandException;
import nfc.tag.core.Resettable;

import java.nio.ByteBuffer;

public abstract class AbstractRecord implements Resettable {
    protected int length;
    protected byte tag;
    protected byte kind;

    protected int size;
    protected int readLength;
    protected byte flagsHigh;
    protected byte flagsLow;
    protected boolean valid = true;
    /**
     * Both start true, so the first refresh reloads from the card.
     */
    protected boolean stale = true;

    public abstract byte[] readCard() throws CommandException;

    private void refresh() throws CommandException {
        if (!isValid()) {
            parse(readCard());
            return;
        }

        if (!isFresh()) {
            reload();
        }
    }

    @Override
    public void reset() {
        stale = true;
    }

    public void parse(byte[] data) throws CommandException {
        if (data.length != 4) {
            throw new CommandException(CommandException.ErrorCode.INVALID_CCFILE);
        }

        length = data.length;
        // The size byte counts 8-byte units: 0x06 gives 48, and serialize divides by 8 to restore
        // the byte.
        size = BitUtil.toUnsigned(data[2]) * 8;
        tag = data[0];
        kind = data[1];
        // The flags byte is split into nibbles: 0xA5 keeps 0xA0 and 0x05, and serialize ORs them
        // back to 0xA5.
        flagsHigh = (byte) (data[3] & 0xF0);
        flagsLow = (byte) (data[3] & 0xF);
    }

    public int getSize() throws CommandException {
        refresh();
        return size;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isFresh() {
        return !stale;
    }

    public byte[] serialize() throws CommandException {
        // length stays 0 until a parse succeeds, so serializing before any parse throws
        // INVALID_CCFILE.
        if (length != 4) {
            throw new CommandException(CommandException.ErrorCode.INVALID_CCFILE);
        }

        ByteBuffer buffer = ByteBuffer.allocate(length);

        buffer.put(tag);
        buffer.put(kind);
        buffer.put((byte) (size / 8));
        buffer.put((byte) (flagsHigh | flagsLow));

        return buffer.array();
    }

    public void reload() throws CommandException {
        if (isValid()) {
            // Resetting first makes readCard read the card rather than reserialize the cached
            // fields. If parse throws, stale stays true.
            reset();
            parse(readCard());
            stale = false;
        }
    }
}
