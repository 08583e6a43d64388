package nfc.tag.core;

/**
 * The channel to a tag that every command class sends its frames through.
 */
public interface Session {

    enum ReaderMode {
        NORMAL,
        SILENT,
        EVAL,
        EVAL_RECORD,
        RECORD,
        ISO14443A_TRANSPARENT,
        ISO14443B_TRANSPARENT
    }

    byte[] transceive(Object source, String cmdName, byte[] txBuffer) throws CommandException;

    TagBase.FrameType getFrameType(byte[] buffer);

    byte readStatus(byte[] buffer);

    ReaderMode getMode();

    byte getResponseCode(byte[] buffer);

    int getMaxTransceiveLength();

    int getMaxResponseLength();

    byte getPayloadLength(byte[] buffer);
}
