// Stand-in for a physical NFC tag: an ISO 15693 (NfcV) tag with 4-byte blocks, configuration
// registers and EAS data, answering from its own memory.
package nfc.stub;

import android.nfc.tech.TagTechnology;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Request: [flags][command][UID, when flags has 0x20][parameters]. Custom commands put the
 * manufacturer code before the UID, extended get system info its parameter byte. An addressed
 * frame with another UID, or a custom command with another manufacturer code, gets no answer.
 * Answers are [0x00][data], or [0x01][error code].
 */
public class SimulatedVicinityTag extends SimulatedTag {

    static final byte DSFID = 0x00;

    private static final int BLOCK_SIZE = 4;
    private static final byte MANUFACTURER = 0x02;
    private static final byte AFI = 0x00;
    private static final byte IC_REFERENCE = 0x00;

    private static final int NOT_SUPPORTED = 0x01;
    private static final int FORMAT_ERROR = 0x02;
    private static final int BLOCK_NOT_AVAILABLE = 0x10;

    private final Map<Integer, Byte> config = new HashMap<>();
    private byte[] easData = new byte[0];
    private boolean multipleBlocksRefused;

    SimulatedVicinityTag(int blockCount) {
        // E0 02 00 00 12 34 56 78, least significant byte first
        super(new byte[] {0x78, 0x56, 0x34, 0x12, 0x00, 0x00, MANUFACTURER, (byte) 0xE0},
                new int[] {TagTechnology.NFC_V}, blockCount * BLOCK_SIZE);
    }

    // ********************************************************************************

    public synchronized void setConfig(int address, int value) {
        config.put(address, (byte) value);
    }

    /** The bytes that enable EAS answers with. */
    public synchronized void setEasData(byte[] data) {
        easData = data.clone();
    }

    /** When set, read and write multiple blocks (plain and extended) answer "not supported". */
    public synchronized void setMultipleBlocksRefused(boolean refused) {
        multipleBlocksRefused = refused;
    }

    // ********************************************************************************

    @Override
    protected byte[] answer(byte[] frame) {
        if (frame.length < 2) {
            return null;
        }
        int flags = frame[0] & 0xFF;
        int command = frame[1] & 0xFF;
        boolean custom = command >= 0xA0;
        if (custom && (frame.length < 3 || frame[2] != MANUFACTURER)) {
            return null;
        }
        int at = (custom || command == 0x3B) ? 3 : 2;
        if ((flags & 0x20) != 0) {
            if (frame.length < at + 8 || !Arrays.equals(Arrays.copyOfRange(frame, at, at + 8), id)) {
                return null;
            }
            at += 8;
        }
        // The protocol extension flag widens the address of the plain block commands to two bytes.
        int width = (flags & 0x08) != 0 ? 2 : 1;
        boolean status = (flags & 0x40) != 0;
        boolean multiple = command == 0x23 || command == 0x24 || command == 0x33 || command == 0x34;
        if (multiple && multipleBlocksRefused) {
            return error(NOT_SUPPORTED);
        }
        try {
            switch (command) {
                case 0x20:
                    return read(number(frame, at, width), 1, status);
                case 0x21:
                    return write(number(frame, at, width), 1, frame, at + width);
                case 0x23:
                    return read(number(frame, at, width), number(frame, at + width, 1) + 1, status);
                case 0x24:
                    return write(number(frame, at, width), number(frame, at + width, 1) + 1, frame, at + width + 1);
                case 0x30:
                    return read(number(frame, at, 2), 1, status);
                case 0x31:
                    return write(number(frame, at, 2), 1, frame, at + 2);
                case 0x33:
                    return read(number(frame, at, 2), number(frame, at + 2, 2) + 1, status);
                case 0x34:
                    return write(number(frame, at, 2), number(frame, at + 2, 2) + 1, frame, at + 4);
                case 0x2B:
                    return systemInfo(width);
                case 0x3B:
                    return extendedSystemInfo(frame[2]);
                case 0xA0:
                    return register(number(frame, at, 1));
                case 0xA5:
                    return eas();
                default:
                    return error(NOT_SUPPORTED);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // The frame is too short for the command's parameters.
            return error(FORMAT_ERROR);
        }
    }

    private int blockCount() {
        return memory.length / BLOCK_SIZE;
    }

    /** Reads width bytes, least significant first. */
    private static int number(byte[] frame, int at, int width) {
        int value = 0;
        for (int i = width - 1; i >= 0; i--) {
            value = (value << 8) | (frame[at + i] & 0xFF);
        }
        return value;
    }

    /** With status set, each block is preceded by its security status (0: not locked). */
    private byte[] read(int first, int count, boolean status) {
        if (first + count > blockCount()) {
            return error(BLOCK_NOT_AVAILABLE);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        for (int i = 0; i < count; i++) {
            if (status) {
                out.write(0x00);
            }
            out.write(memory, (first + i) * BLOCK_SIZE, BLOCK_SIZE);
        }
        return out.toByteArray();
    }

    private byte[] write(int first, int count, byte[] frame, int dataAt) {
        if (first + count > blockCount()) {
            return error(BLOCK_NOT_AVAILABLE);
        }
        if (frame.length < dataAt + count * BLOCK_SIZE) {
            return error(FORMAT_ERROR);
        }
        System.arraycopy(frame, dataAt, memory, first * BLOCK_SIZE, count * BLOCK_SIZE);
        return new byte[] {0x00};
    }

    /** The block count field is one byte (capped at 0xFF), or two with the protocol extension flag. */
    private byte[] systemInfo(int width) {
        int last = blockCount() - 1;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x0F);
        out.write(id, 0, id.length);
        out.write(DSFID);
        out.write(AFI);
        if (width == 2) {
            out.write(last);
            out.write(last >> 8);
        } else {
            out.write(Math.min(last, 0xFF));
        }
        out.write(BLOCK_SIZE - 1);
        out.write(IC_REFERENCE);
        return out.toByteArray();
    }

    /**
     * Answers the requested DSFID (0x01), AFI (0x02), memory size (0x04), IC reference (0x08) and
     * addressing (0x10: set, the tag takes two-byte addresses). The memory size is a two-byte block
     * count and a block size.
     */
    private byte[] extendedSystemInfo(byte request) {
        int flags = request & 0x1F;
        int last = blockCount() - 1;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(flags);
        out.write(id, 0, id.length);
        if ((flags & 0x01) != 0) {
            out.write(DSFID);
        }
        if ((flags & 0x02) != 0) {
            out.write(AFI);
        }
        if ((flags & 0x04) != 0) {
            out.write(last);
            out.write(last >> 8);
            out.write(BLOCK_SIZE - 1);
        }
        if ((flags & 0x08) != 0) {
            out.write(IC_REFERENCE);
        }
        return out.toByteArray();
    }

    private byte[] register(int address) {
        Byte value = config.get(address);
        if (value == null) {
            return error(BLOCK_NOT_AVAILABLE);
        }
        return new byte[] {0x00, value};
    }

    private static byte[] error(int code) {
        return new byte[] {0x01, (byte) code};
    }

    /** Enable EAS answers with the EAS data. */
    private byte[] eas() {
        byte[] answer = new byte[1 + easData.length];
        System.arraycopy(easData, 0, answer, 1, easData.length);
        return answer;
    }
}
