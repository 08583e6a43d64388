/*
 * Placeholder tag that keeps a copy of the uid but rejects every read and write with
 * NOT_IMPLEMENTED. The constructor also creates a DefaultProtocol on the session without keeping
 * it.
 */
package app.stub;

import nfc.tag.core.CommandException;
import nfc.tag.core.Session;
import nfc.tag.core.TagBase;
import nfc.commands.DefaultProtocol;

import java.util.Arrays;

public class UnsupportedFile extends TagBase {
    public UnsupportedFile(Session session, byte[] uid) {
        super(session);
        this.data = Arrays.copyOf(uid, uid.length);
        new DefaultProtocol(session);
    }

    @Override
    public void write(int offset, byte[] data) throws CommandException {
        throw new CommandException(CommandException.ErrorCode.NOT_IMPLEMENTED);
    }

    @Override
    public byte[] read(int offset, int length) throws CommandException {
        throw new CommandException(CommandException.ErrorCode.NOT_IMPLEMENTED);
    }
}
