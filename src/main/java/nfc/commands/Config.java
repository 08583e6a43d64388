package nfc.commands;

import nfc.tag.core.CommandException;
import nfc.tag.core.CommandException.ErrorCode;

/**
 * Whether Type 4 answers are checked for their status word. The tag class built last decides.
 */
public class Config {

    public static boolean enabled = true;

    /**
     * While enabled, an answer that does not end in 90 00 fails, carrying the answer.
     */
    public static void checkResponse(byte[] response) throws CommandException {
        if (!enabled) {
            return;
        }
        int length = response == null ? 0 : response.length;
        if (length < 2 || response[length - 2] != (byte) 0x90 || response[length - 1] != 0x00) {
            throw new CommandException(ErrorCode.CMD_FAILED, response);
        }
    }
}
