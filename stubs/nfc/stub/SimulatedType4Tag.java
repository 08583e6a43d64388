// Stand-in for a physical NFC tag: an NFC Forum Type 4 tag (IsoDep over NFC-A or NFC-B) with the
// NDEF application, its capability container file and an NDEF file held in memory.
package nfc.stub;

import java.util.Arrays;

/**
 * Answers the APDUs select (application or file), read binary (also with class A2) and update
 * binary with the data and a status word. The memory is the NDEF file; the capability container
 * is made from its size.
 */
public class SimulatedType4Tag extends SimulatedTag {

    private static final int CC_FILE = 0xE103;
    private static final int NDEF_FILE = 0xE104;
    private static final byte[] NDEF_APPLICATION_V1 = {(byte) 0xD2, 0x76, 0x00, 0x00, (byte) 0x85, 0x01, 0x00};
    private static final byte[] NDEF_APPLICATION_V2 = {(byte) 0xD2, 0x76, 0x00, 0x00, (byte) 0x85, 0x01, 0x01};

    /** The selected file, 0 for none. */
    private int selected;

    private boolean writeRefused;

    SimulatedType4Tag(byte[] id, int[] techs, int ndefSize) {
        super(id, techs, ndefSize);
    }

    // ********************************************************************************

    /** Replaces the NDEF file, size included. */
    public synchronized void setNdefFile(byte[] content) {
        memory = content.clone();
    }

    /** When set, update binary answers 69 82 (security status not satisfied). */
    public synchronized void setWriteRefused(boolean refused) {
        writeRefused = refused;
    }

    // ********************************************************************************

    @Override
    protected void reset() {
        selected = 0;
    }

    @Override
    protected byte[] answer(byte[] apdu) {
        if (apdu.length < 4) {
            return status(0x6700);
        }
        int cla = apdu[0] & 0xFF;
        int ins = apdu[1] & 0xFF;
        int offset = (apdu[2] & 0xFF) << 8 | (apdu[3] & 0xFF);
        if (ins == 0xB0 && (cla == 0x00 || cla == 0xA2)) {
            return readBinary(offset, apdu.length > 4 ? apdu[4] & 0xFF : 0);
        }
        if (cla != 0x00) {
            return status(0x6E00);
        }
        switch (ins) {
            case 0xA4:
                return select(apdu);
            case 0xD6:
                return updateBinary(offset, apdu);
            default:
                return status(0x6D00);
        }
    }

    private byte[] select(byte[] apdu) {
        if (apdu.length < 5 || apdu.length < 5 + (apdu[4] & 0xFF)) {
            return status(0x6700);
        }
        byte[] name = Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF));
        if (apdu[2] == 0x04) {
            if (Arrays.equals(name, NDEF_APPLICATION_V2) || Arrays.equals(name, NDEF_APPLICATION_V1)) {
                selected = 0;
                return status(0x9000);
            }
            return status(0x6A82);
        }
        if (apdu[2] == 0x00) {
            int fid = name.length == 2 ? (name[0] & 0xFF) << 8 | (name[1] & 0xFF) : -1;
            if (fid == CC_FILE || fid == NDEF_FILE) {
                selected = fid;
                return status(0x9000);
            }
            return status(0x6A82);
        }
        return status(0x6A86);
    }

    /** Le 0 stands for 256; a read past the end of the file gives the bytes up to the end. */
    private byte[] readBinary(int offset, int le) {
        byte[] file = selectedFile();
        if (file == null) {
            return status(0x6986);
        }
        if (offset >= file.length) {
            return status(0x6B00);
        }
        int length = Math.min(le == 0 ? 256 : le, file.length - offset);
        byte[] answer = Arrays.copyOfRange(file, offset, offset + length + 2);
        answer[length] = (byte) 0x90;
        answer[length + 1] = 0x00;
        return answer;
    }

    /** The capability container cannot be written. */
    private byte[] updateBinary(int offset, byte[] apdu) {
        if (selected == 0) {
            return status(0x6986);
        }
        if (selected == CC_FILE || writeRefused) {
            return status(0x6982);
        }
        if (apdu.length < 5 || apdu.length < 5 + (apdu[4] & 0xFF)) {
            return status(0x6700);
        }
        int length = apdu[4] & 0xFF;
        if (offset + length > memory.length) {
            return status(0x6B00);
        }
        System.arraycopy(apdu, 5, memory, offset, length);
        return status(0x9000);
    }

    private byte[] selectedFile() {
        if (selected == NDEF_FILE) {
            return memory;
        }
        if (selected == CC_FILE) {
            return capabilityContainer();
        }
        return null;
    }

    /**
     * Length 15, mapping version 2.0, largest read 0x3B and write 0x34, then the NDEF file control
     * entry: file E104, its size, read and write access free.
     */
    private byte[] capabilityContainer() {
        int size = memory.length;
        return new byte[] {0x00, 0x0F, 0x20, 0x00, 0x3B, 0x00, 0x34,
                0x04, 0x06, (byte) (NDEF_FILE >> 8), (byte) NDEF_FILE, (byte) (size >> 8), (byte) size, 0x00, 0x00};
    }

    private static byte[] status(int word) {
        return new byte[] {(byte) (word >> 8), (byte) word};
    }
}
