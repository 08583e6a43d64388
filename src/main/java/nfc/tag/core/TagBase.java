package nfc.tag.core;

/**
 * A tag the app reads and writes bytes of. By default read and write go through readBlock and
 * writeBlock, which a tag without block access leaves unimplemented.
 */
public abstract class TagBase {

    public enum FrameType {
        NFC_TAG_TYPE_1,
        NFC_TAG_TYPE_2,
        NFC_TAG_TYPE_3,
        NFC_TAG_TYPE_4A,
        NFC_TAG_TYPE_4B,
        NFC_TAG_TYPE_A,
        NFC_TAG_TYPE_B,
        NFC_TAG_TYPE_F,
        NFC_TAG_TYPE_V,
        NFC_TAG_TYPE_UNKNOWN
    }

    /**
     * The UID, most significant byte first.
     */
    protected byte[] data;
    protected int memorySize;

    /**
     * The session is not stored: each subclass keeps the command objects it builds on it.
     */
    public TagBase(Session session) {
    }

    public byte[] getUid() {
        return data;
    }

    public byte[] read(int offset, int length) throws CommandException {
        return readBlock(offset, length);
    }

    public void write(int offset, byte[] data) throws CommandException {
        writeBlock(offset, data);
    }

    public byte[] readBlock(int address, int length) throws CommandException {
        throw new CommandException(CommandException.ErrorCode.NOT_IMPLEMENTED);
    }

    public void writeBlock(int address, byte[] data) throws CommandException {
        throw new CommandException(CommandException.ErrorCode.NOT_IMPLEMENTED);
    }
}
