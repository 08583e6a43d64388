/*
 * Type 2 tag whose reads and writes go straight to the block commands, with no record lookup or
 * shared lock. The constructor reads the capability record once through getSize, so a malformed
 * record fails construction. The record is then registered with an event hub so that reset marks
 * it stale.
 */
package nfc.tag.core.type2;

import nfc.tag.core.CommandException;
import nfc.tag.core.EventHub;
import nfc.tag.core.Resettable;
import nfc.tag.core.Session;
import nfc.tag.core.TagBase;
import nfc.tag.core.Tagged;
import nfc.commands.Sessioned;
import nfc.commands.Type2Api;
import nfc.commands.Type2Commands;
import nfc.commands.Type2Tag;

import java.util.Arrays;

public class ReaderBackedFile extends TagBase implements Tagged, Sessioned, Type2Api, Resettable {
    protected Type2Commands reader;
    protected SimpleRecord record;
    protected EventHub parser;

    public ReaderBackedFile(Session session, byte[] uid) throws CommandException {
        super(session);
        this.reader = new Type2Commands(session);
        // Copied so later changes to the caller's uid array do not reach this tag.
        this.data = Arrays.copyOf(uid, uid.length);
        this.record = new SimpleRecord(this.reader);
        this.record.getSize(); // Throws an exception on parsing error
        this.parser = new EventHub();
        this.parser.register(this.record);
        // A Type2Tag is created on the session but not kept.
        new Type2Tag(session);
    }

    @Override
    public void reset() {
        this.parser.reset();
    }

    @Override
    public void write(int offset, byte[] data) throws CommandException {
        reader.writeBytes(offset, data);
    }

    @Override
    public byte[] read(int offset, int length) throws CommandException {
        return reader.readBytes(offset, length);
    }
}
