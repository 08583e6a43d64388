/*
 * A file-based tag that reads and writes through the file numbered by the first entry of the
 * record file. The constructor builds the command channel and wraps it in a record file. It then
 * caps the read and write lengths from that record file, and fetching those limits reads the
 * record file from the card. Reset goes through an event hub to the record file. The default-file
 * read and write hold the shared command lock across both the record lookup and the file access.
 */
package app.file;

import nfc.tag.core.BitUtil;
import nfc.tag.core.CommandException;
import nfc.tag.core.EventHub;
import nfc.tag.core.Interruptible;
import nfc.tag.core.Log2;
import nfc.tag.core.Resettable;
import nfc.tag.core.Session;
import nfc.tag.core.TagBase;
import nfc.tag.core.Tagged;
import nfc.commands.FileApi;
import nfc.commands.FileCommands;
import nfc.commands.Sessioned;

import java.util.Arrays;

public class Card extends TagBase implements Tagged, Interruptible, Sessioned, FileApi, Resettable {

    protected FileCommands card;
    protected RecordFile recordFile;
    protected EventHub dispatcher;

    public Card(Session session, byte[] uid) throws CommandException {
        super(session);
        this.card = new FileCommands(session, 0xF6, 0xF6);
        this.recordFile = new RecordFile(this.card);
        // Fetching the limits here triggers the first refresh of the record file: it starts stale,
        // so the card is read now rather than on first use.
        this.card.limitReadLength(getMaxReadLength());
        this.card.limitWriteLength(getMaxWriteLength());
        // The uid is copied, so later changes to the caller's array do not reach this tag.
        this.data = Arrays.copyOf(uid, uid.length);
        this.dispatcher = new EventHub();
        // Registered so reset marks the record file stale and the next limit or record lookup
        // rereads it.
        this.dispatcher.register(recordFile);
    }

    @Override
    public void reset() {
        dispatcher.reset();
    }

    public void writeToFile(int file, int offset, byte[] data) throws CommandException {
        // A new accessor is built per call; it selects the file and then writes, inside the shared
        // lock.
        new FileAccessor(card, file).write(offset, data);
    }

    @Override
    public void write(int offset, byte[] data) throws CommandException {
        // The lock spans the record lookup and the write, so no other thread can select a
        // different file in between; synchronized is reentrant, so the nested lock in FileAccessor
        // does not block.
        synchronized (FileCommands.lock) {
            writeToFile(recordFile.getFirstRecordNumber(), offset, data);
        }
    }

    public byte[] selectFile(int fileId) throws CommandException {
        // No lock is taken here, so the selection only holds for a following command if the caller
        // already holds FileCommands.lock.
        byte[] response = card.selectFile(fileId);
        Log2.log("File 0x" + BitUtil.toHex(fileId) + " is now selected");
        return response;
    }

    @Override
    public byte[] read(int offset, int length) throws CommandException {
        synchronized (FileCommands.lock) {
            return readFromFile(recordFile.getFirstRecordNumber(), offset, length);
        }
    }

    public byte[] readFromFile(int file, int offset, int length) throws CommandException {
        return new FileAccessor(card, file).read(offset, length);
    }

    public int getMaxReadLength() throws CommandException {
        return recordFile.getMaxReadLength();
    }

    public int getMaxWriteLength() throws CommandException {
        return recordFile.getMaxWriteLength();
    }
}
