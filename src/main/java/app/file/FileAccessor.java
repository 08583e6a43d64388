/*
 * Binds a command channel to one file ID and runs select-then-access sequences on it. Each read
 * and write selects the file and then transfers data within the shared command lock, so the
 * selection cannot change between the two steps.
 */
package app.file;

import nfc.tag.core.CommandException;
import nfc.commands.FileCommands;

public class FileAccessor {
    protected FileCommands card;
    protected int fileId;

    public FileAccessor(FileCommands card, int fileId) {
        this.card = card;
        this.fileId = fileId;
    }

    public void write(int offset, byte[] data) throws CommandException {
        synchronized (FileCommands.lock) {
            card.selectFile(fileId);
            card.writeRange(offset, data);
        }
    }

    public byte[] read(int offset, int length) throws CommandException {
        synchronized (FileCommands.lock) {
            card.selectFile(fileId);
            return card.readRange(offset, length);
        }
    }

    public byte[] select() throws CommandException {
        synchronized (FileCommands.lock) {
            try {
                // An activation error reporting the application as unsupported is swallowed so the
                // file can still be selected; any other error propagates. The final select runs
                // after the lock is released.
                card.activateApplication();
            } catch (CommandException e) {
                if (!e.getErrorCode().equals(CommandException.ErrorCode.FILE_APPLICATION_NOT_SUPPORTED)) {
                    throw e;
                }
            }
        }
        return card.selectFile(fileId);
    }
}
