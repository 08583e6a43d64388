/*
 * Carries an ErrorCode and, when given, the bytes tied to it; wrapped failures also carry their
 * cause. Every constructor sets the message to the code's name. The Exception constructor always
 * reports CMD_FAILED with no data, so the original error survives only through getCause().
 */
package nfc.tag.core;

/**
 * A failed tag command. The data, when given, is the tag's answer or the bytes read so far.
 */
public class CommandException extends Exception {

    public enum ErrorCode {
        BAD_PARAMETER,
        CMD_FAILED,
        FILE_APPLICATION_NOT_SUPPORTED,
        INVALID_CCFILE,
        INVALID_DATA,
        INVALID_ERROR_CODE,
        ISO15693_BLOCK_ALREADY_LOCKED,
        ISO15693_BLOCK_IS_LOCKED,
        ISO15693_BLOCK_LOCKING_FAILED,
        ISO15693_BLOCK_NOT_AVAILABLE,
        ISO15693_BLOCK_PROGRAMMING_FAILED,
        ISO15693_BLOCK_PROTECTED,
        ISO15693_CMD_NOT_RECOGNIZED,
        ISO15693_CMD_NOT_SUPPORTED,
        ISO15693_CMD_OPTION_NOT_SUPPORTED,
        NFC_TYPE2_NACK,
        NFC_TYPE2_WRONG_ACK_NACK,
        NOT_IMPLEMENTED,
        RFREADER_FAILURE,
        RFREADER_NO_RESPONSE,
        TAG_CMD_CALLED_FROM_UI_THREAD,
        TAG_NOT_IN_THE_FIELD,
        TRANSCEIVE_EVAL_MODE
    }

    private final ErrorCode errorCode;
    private final byte[] data;

    public CommandException(ErrorCode errorCode) {
        this(errorCode, null);
    }

    public CommandException(ErrorCode errorCode, byte[] data) {
        super(errorCode.toString());
        this.errorCode = errorCode;
        this.data = data;
    }

    /**
     * Turns any lower-level failure, such as an IOException from transceive, into CMD_FAILED. Only
     * a non-null cause tells this apart from a tag answer that failed its status check.
     */
    public CommandException(Exception cause) {
        super(ErrorCode.CMD_FAILED.toString(), cause);
        this.errorCode = ErrorCode.CMD_FAILED;
        this.data = null;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
