package app.stub;

import nfc.tag.core.CommandException;
import nfc.tag.core.Session;
import nfc.tag.core.TagBase;
import nfc.commands.DefaultProtocol;

import java.util.Arrays;

/**
 * Tag type with no read or write support: both always throw NOT_IMPLEMENTED, and only a copy of
 * the bytes is kept.
 */
public class UnsupportedFile extends TagBase {
    public UnsupportedFile(Session session, byte[] b) {
        super(session);
        this.data = Arrays.copyOf(b, b.length);
        new DefaultProtocol(session);
    }

    @Override
    public void write(int i, byte[] bArr) throws CommandException {
        throw new CommandException(CommandException.ErrorCode.NOT_IMPLEMENTED);
    }

    @Override
    public byte[] read(int i, int i2) throws CommandException {
        throw new CommandException(CommandException.ErrorCode.NOT_IMPLEMENTED);
    }
}
