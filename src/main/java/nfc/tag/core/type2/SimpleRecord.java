/*
 * Reads the capability record from block 3 of a Type 2 tag and hands it to AbstractRecord's
 * parser.
 */
package nfc.tag.core.type2;

import nfc.tag.core.CommandException;
import nfc.tag.core.Resettable;
import nfc.commands.Type2Commands;

import java.nio.ByteBuffer;

public class SimpleRecord extends AbstractRecord implements Resettable {
    protected Type2Commands reader;

    public SimpleRecord(Type2Commands reader) {
        this.reader = reader;
    }

    @Override
    public byte[] readCard() throws CommandException {
        // When fresh, the cached fields are reserialized and the card is not read.
        if (valid && !stale) {
            return serialize();
        }

        byte[] data = reader.readBlocks(3, 1);

        // A first byte other than 0xE1 fails the read, and the raw block is attached to the
        // exception.
        if (data[0] != (byte) 0xE1) {
            // Malformed CCFILE
            throw new CommandException(CommandException.ErrorCode.INVALID_CCFILE, data);
        }

        length = 4;
        // Only the first four bytes are kept, and they are parsed here; reload parses the same
        // four bytes again.
        ByteBuffer buffer = ByteBuffer.allocate(length);
        readLength = 4;
        buffer.put(data, 0, readLength);
        parse(buffer.array());
        return buffer.array();
    }
}
