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
        assertArrayEquals(new byte[] {3, 4, 5, 6, 7, 8, 9}, OffMain.call(() -> tag.read(18, 7)));
        OffMain.run(() -> tag.write(17, new byte[] {0x21, 0x22, 0x23, 0x24, 0x25, 0x26}));
        assertArrayEquals(new byte[] {1, 0x21, 0x22, 0x23, 0x24, 0x25, 0x26, 8}, sim.readMemory(16, 8));
    }

    @Test
    public void tagWithoutCcMagicIsRefused() throws Exception {
        SimulatedType2Tag sim = SimulatedTag.type2(64);
        sim.setCapabilityContainer(new byte[] {(byte) 0xE2, 0x10, 0x06, 0x00});
        OffMain.fails(ErrorCode.INVALID_CCFILE, () -> open(sim));
    }

    @Test
    public void blocksPastSector0AreReachedBySectorSelect() throws Exception {
        SimulatedType2Tag sim = SimulatedTag.type2(1024);
        sim.writeMemory(700 * 4, new byte[] {9, 8, 7, 6});
        ReaderBackedFile tag = open(sim);
        // Block 700 is block 188 of sector 2.
        assertArrayEquals(new byte[] {8, 7}, OffMain.call(() -> tag.read(700 * 4 + 1, 2)));
        OffMain.run(() -> tag.write(300 * 4 + 2, new byte[] {0x55, 0x66, 0x77}));
        assertArrayEquals(new byte[] {0, 0, 0x55, 0x66, 0x77, 0}, sim.readMemory(300 * 4, 6));
        assertArrayEquals(new byte[4], sim.readMemory(44 * 4, 4));
    }
}
