/*
 * Checks ReaderBackedFile on a simulated Type 2 tag. It covers reads and writes at offsets that do
 * not start on a 4-byte block, refusal of a tag whose capability container starts with 0xE2, and
 * accesses across the sector boundary that need sector selection in both directions. The
 * constructor talks to the tag, so it runs off the test thread through OffMain.
 */
package nfc.tag.core.type2;

import static org.junit.Assert.assertArrayEquals;

import app.nfc.transport.NfcTag;
import nfc.stub.OffMain;
import nfc.stub.SimulatedTag;
import nfc.stub.SimulatedType2Tag;
import nfc.tag.core.CommandException.ErrorCode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** L6: ReaderBackedFile on the stand-in Type 2 tag. */
@RunWith(RobolectricTestRunner.class)
public class Type2Test {

    private static ReaderBackedFile open(SimulatedType2Tag sim) throws Exception {
        NfcTag session = NfcTag.createTag(sim.getTag());
        return OffMain.call(() -> new ReaderBackedFile(session, sim.getTag().getId()));
    }

    @Test
    public void readsAndWritesBytesAtUnalignedOffsets() throws Exception {
        SimulatedType2Tag sim = SimulatedTag.type2(64);
        sim.writeMemory(16, new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12});
        ReaderBackedFile tag = open(sim);
        // Seven bytes from offset 18 lie in blocks 4 to 6 (bytes 16 to 27). The result drops the 2
        // leading bytes and keeps the pattern values 3 to 9.
        assertArrayEquals(new byte[] {3, 4, 5, 6, 7, 8, 9}, OffMain.call(() -> tag.read(18, 7)));
        OffMain.run(() -> tag.write(17, new byte[] {0x21, 0x22, 0x23, 0x24, 0x25, 0x26}));
        // The write covers bytes 17 to 22, and bytes 16 (value 1) and 23 (value 8) of the same
        // blocks stay as they were.
        assertArrayEquals(new byte[] {1, 0x21, 0x22, 0x23, 0x24, 0x25, 0x26, 8}, sim.readMemory(16, 8));
    }

    @Test
    public void tagWithoutCcMagicIsRefused() throws Exception {
        SimulatedType2Tag sim = SimulatedTag.type2(64);
        sim.setCapabilityContainer(new byte[] {(byte) 0xE2, 0x10, 0x06, 0x00});
        OffMain.fails(ErrorCode.INVALID_CCFILE, () -> open(sim));
    }

    @Test
    public void accessesCrossSectorBoundaryBothWays() throws Exception {
        SimulatedType2Tag sim = SimulatedTag.type2(300);
        byte[] pattern = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        sim.writeMemory(1018, pattern);
        ReaderBackedFile tag = open(sim);
        // Blocks 254 to 257: the read of sector 0 must stop at its end, then sector 1 is selected.
        assertArrayEquals(pattern, OffMain.call(() -> tag.read(1018, 12)));
        // Sector 1 is selected: an aligned write to block 5 must select sector 0 again.
        OffMain.run(() -> tag.write(20, new byte[] {0x20, 0x21, 0x22, 0x23}));
        assertArrayEquals(new byte[] {0x20, 0x21, 0x22, 0x23}, sim.readMemory(20, 4));
        // Byte 1044 is 1024 + 20, the same block in sector 1; it must stay zero, which shows the
        // write went to sector 0.
        assertArrayEquals(new byte[4], sim.readMemory(1044, 4));
        OffMain.run(() -> tag.write(1101, new byte[] {0x55}));
        // The one-byte write at 1101 falls in block 275 (bytes 1100 to 1103) and keeps that
        // block's other three bytes.
        assertArrayEquals(new byte[] {0, 0x55, 0, 0}, sim.readMemory(1100, 4));
        // Reading offsets 21 to 23, after sector 1 was last selected, returns the bytes written
        // earlier.
        assertArrayEquals(new byte[] {0x21, 0x22, 0x23}, OffMain.call(() -> tag.read(21, 3)));
    }
}
