/*
 * Card variant whose reads go through an extended command channel sized by the record file's
 * limits. Each read selects the target file and then issues an extended range read, both under the
 * shared lock so another thread cannot change the selection. Writes are inherited from Card and
 * use the plain channel. A BasicFile is registered with the reset hub next to the record file.
 */
package app.file;

import nfc.tag.core.CommandException;
import nfc.tag.core.Resettable;
import nfc.commands.ExtendedFileCommands;
import nfc.commands.FileCommands;
import nfc.commands.ReaderSession;

public class SecureFile extends ExtendedCard implements Resettable, Capability {

    protected BasicFile basicFile;
    protected ExtendedFileCommands channel;

    public SecureFile(nfc.tag.core.Session session, byte[] uid) throws CommandException {
        super(session, uid);

        // The limits come from the record file already read by the Card constructor.
        this.channel = new ExtendedFileCommands(session, getMaxReadLength(), getMaxWriteLength());
        new ReaderSession(session);
        this.basicFile = new BasicFile(card);
        dispatcher.register(basicFile);
    }

    @Override
    public byte[] read(int offset, int length) throws CommandException {
        synchronized (FileCommands.lock) {
            // The default file is the first record's number, as in Card.read.
            selectFile(recordFile.getFirstRecordNumber());
            return channel.extendedReadRange(offset, length);
        }
    }

    @Override
    public byte[] readFromFile(int file, int offset, int length) throws CommandException {
        synchronized (FileCommands.lock) {
            selectFile(file);
            return channel.extendedReadRange(offset, length);
        }
    }

}
