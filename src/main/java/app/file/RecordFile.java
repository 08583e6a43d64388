/*
 * Caches the record file (0xE103): a header with read and write limits followed by 8-byte entries.
 * Each getter calls refresh. Because stale starts true, the first getter rereads the card through
 * reload and parse, and later getters reuse the parsed fields until reset sets stale again.
 * Reading takes the shared command lock around the select and the data transfer.
 */
package app.file;

import nfc.tag.core.BitUtil;
import nfc.tag.core.CommandException;
import nfc.tag.core.Resettable;
import nfc.commands.FileCommands;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecordFile extends FileAccessor implements Resettable {
    /**
     * Starts as the header's length field, but after parse it holds the full buffer size;
     * readDataLength zeroes it before each card read.
     */
    protected int dataLength;
    protected int maxReadLength;
    protected int maxWriteLength;
    protected List<RecordEntry> records = new ArrayList<>();
    protected byte[] rawData;
    protected boolean valid = true;
    /**
     * Both flags start true, so the first refresh takes the reload path and reads the card.
     */
    protected boolean stale = true;

    public RecordFile(FileCommands card) {
        super(card, 0xE103);
    }

    private void refresh() throws CommandException {
        // The invalid branch parses whatever readData returns; the valid branch reloads only when
        // stale, and fresh data is reused untouched.
        if (!isValid()) {
            parse(readData());
            return;
        }

        if (!isFresh()) {
            reload();
        }
    }

    public RecordEntry getRecord(int number) throws CommandException {
        refresh();
        // Negative numbers pass this check and reach List.get, which throws
        // IndexOutOfBoundsException.
        if (number >= records.size()) {
            // Record out of range
            throw new CommandException(CommandException.ErrorCode.BAD_PARAMETER);
        }
        return records.get(number);
    }

    @Override
    public void reset() {
        stale = true;
    }

    /**
     * Layout: 2-byte length, 1 ignored byte, 2-byte read limit, 2-byte write limit, all big-endian,
     * then 8-byte entries. Trailing bytes short of a full entry are dropped: 20 bytes give 7 + 8,
     * leaving 5 unused.
     */
    protected void parse(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);

        dataLength = BitUtil.toUnsigned(buffer.get()) << 8;
        dataLength += BitUtil.toUnsigned(buffer.get());

        buffer.get(); // Skip one byte

        maxReadLength = BitUtil.toUnsigned(buffer.get()) << 8;
        maxReadLength += BitUtil.toUnsigned(buffer.get());

        maxWriteLength = BitUtil.toUnsigned(buffer.get()) << 8;
        maxWriteLength += BitUtil.toUnsigned(buffer.get());

        // Clearing first stops entries from a previous parse piling up on reload.
        records.clear();

        byte[] entryData = new byte[8];
        // At least 8 bytes must remain for a full entry, matching the 8-byte get below.
        while (buffer.limit() - buffer.position() > 7) {
            buffer.get(entryData, 0, 8);
            records.add(RecordEntry.fromBytes(entryData));
        }
        // The header length is discarded in favor of the actual array size.
        rawData = buffer.array();
        dataLength = rawData.length;
    }

    public int getMaxReadLength() throws CommandException {
        refresh();
        return maxReadLength;
    }

    public int getMaxWriteLength() throws CommandException {
        refresh();
        return maxWriteLength;
    }

    public int getFirstRecordNumber() throws CommandException {
        refresh();
        // An empty list is reported as INVALID_CCFILE; getRecord's refresh is then a no-op because
        // this call already refreshed.
        if (records.size() <= 0) {
            throw new CommandException(CommandException.ErrorCode.INVALID_CCFILE);
        }
        return getRecord(0).getNumber();
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isFresh() {
        return !stale;
    }

    public byte[] readData() throws CommandException {
        // Fresh data returns the cached array itself, not a copy.
        if (valid && !stale) {
            return rawData;
        }

        // Any failure, including a CommandException from readDataLength, is printed and rethrown
        // as CMD_FAILED, so the original error code is lost.
        try {
            byte[] response = null;
            synchronized (FileCommands.lock) {
                int length = readDataLength();
                // A zero length skips the read, so the method returns null and reload leaves the
                // data stale.
                if (length > 0) {
                    response = card.readRange(0, length);
                }
            }

            if (response != null) {
                return Arrays.copyOfRange(response, 0, response.length);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommandException(CommandException.ErrorCode.CMD_FAILED);
        }
    }

    public int readDataLength() throws CommandException {
        // The cached length is reused only when valid and fresh; otherwise the file is selected,
        // with application activation, and its first two bytes are read.
        if (!valid || stale) {
            dataLength = 0;
            byte[] response;

            synchronized (FileCommands.lock) {
                select();
                response = card.readBinaryAt((byte) 0, (byte) 0, (byte) 0x02);
            }

            // The length is taken only when the first byte is 0x00, so it equals the second byte:
            // 0x00 0x0F gives 15. Any other first byte leaves the length 0.
            if (response[0] == (byte) 0x00) {
                dataLength = (BitUtil.toUnsigned(response[0]) << 8) + BitUtil.toUnsigned(response[1]);
            }
        }
        return dataLength;
    }

    public void reload() throws CommandException {
        if (isValid()) {
            // Resetting first makes readData go to the card instead of returning rawData. Stale
            // clears only when data arrives, so an empty read is retried on the next refresh.
            reset();
            byte[] data = readData();
            if (data != null) {
                parse(data);
                stale = false;
            }
        }
    }
}
