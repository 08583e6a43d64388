// Stand-in for a physical NFC tag: an NFC Forum Type 2 tag (NfcA without IsoDep) with 4-byte
// blocks in sectors of 256 blocks, answering from its own memory.
package nfc.stub;

import android.nfc.tech.TagTechnology;

/**
 * Commands: read 30 [block] answers 16 bytes, the 4 blocks from block on, wrapping to the first
 * block of the sector; write A2 [block] [4 bytes] answers ACK; sector select C2 FF answers ACK, and
 * the frame after it, [sector] 00 00 00, selects the sector and gets no answer (the passive ACK).
 * Anything else, a block outside the sector or a write to the UID blocks 0 and 1, answers NAK.
 */
public class SimulatedType2Tag extends SimulatedTag {

    private static final int BLOCK_SIZE = 4;
    private static final int SECTOR_BLOCKS = 256;
    private static final byte ACK = 0x0A;
    private static final byte NAK = 0x00;

    private int sector;

    /** Set by the first sector select frame. */
    private boolean sectorSelect;

    private int twoCalls;

    SimulatedType2Tag(int blockCount) {
        super(new byte[] {0x02, 0x02, 0x10, 0x20, 0x30, 0x40, 0x50}, new int[] {TagTechnology.NFC_A},
                blockCount * BLOCK_SIZE);
        // Blocks 0 to 2: UID0-2, BCC0, UID3-6, BCC1, then internal and lock bytes left at 0.
        memory[0] = id[0];
        memory[1] = id[1];
        memory[2] = id[2];
        memory[3] = (byte) (0x88 ^ id[0] ^ id[1] ^ id[2]);
        System.arraycopy(id, 3, memory, 4, 4);
        memory[8] = (byte) (id[3] ^ id[4] ^ id[5] ^ id[6]);
        int size = Math.min((blockCount - 4) * BLOCK_SIZE / 8, 0xFF);
        setCapabilityContainer(new byte[] {(byte) 0xE1, 0x10, (byte) size, 0x00});
    }

    // ********************************************************************************

    /** Block 3. */
    public synchronized void setCapabilityContainer(byte[] cc) {
        System.arraycopy(cc, 0, memory, 3 * BLOCK_SIZE, BLOCK_SIZE);
    }

    /** The next calls frames are answered with a lone 0x02 and otherwise ignored. */
    public synchronized void answerTwoFor(int calls) {
        twoCalls = calls;
    }

    // ********************************************************************************

    @Override
    protected void reset() {
        sector = 0;
        sectorSelect = false;
    }

    @Override
    protected byte[] answer(byte[] frame) {
        if (twoCalls > 0) {
            twoCalls--;
            return new byte[] {0x02};
        }
        if (sectorSelect) {
            sectorSelect = false;
            if (frame.length == 4 && (frame[0] & 0xFF) * SECTOR_BLOCKS < blockCount()) {
                sector = frame[0] & 0xFF;
                return null;
            }
            return new byte[] {NAK};
        }
        int command = frame.length > 0 ? frame[0] & 0xFF : -1;
        if (command == 0x30 && frame.length == 2) {
            return read(frame[1] & 0xFF);
        }
        if (command == 0xA2 && frame.length == 2 + BLOCK_SIZE) {
            return write(frame[1] & 0xFF, frame);
        }
        if (command == 0xC2 && frame.length == 2 && frame[1] == (byte) 0xFF) {
            sectorSelect = true;
            return new byte[] {ACK};
        }
        return new byte[] {NAK};
    }

    private int blockCount() {
        return memory.length / BLOCK_SIZE;
    }

    /** The number of blocks in the selected sector. */
    private int sectorBlocks() {
        return Math.min(SECTOR_BLOCKS, blockCount() - sector * SECTOR_BLOCKS);
    }

    private byte[] read(int block) {
        int blocks = sectorBlocks();
        if (block >= blocks) {
            return new byte[] {NAK};
        }
        byte[] answer = new byte[4 * BLOCK_SIZE];
        for (int i = 0; i < 4; i++) {
            int from = sector * SECTOR_BLOCKS + (block + i) % blocks;
            System.arraycopy(memory, from * BLOCK_SIZE, answer, i * BLOCK_SIZE, BLOCK_SIZE);
        }
        return answer;
    }

    private byte[] write(int block, byte[] frame) {
        int at = sector * SECTOR_BLOCKS + block;
        if (block >= sectorBlocks() || at < 2) {
            return new byte[] {NAK};
        }
        System.arraycopy(frame, 2, memory, at * BLOCK_SIZE, BLOCK_SIZE);
        return new byte[] {ACK};
    }
}
