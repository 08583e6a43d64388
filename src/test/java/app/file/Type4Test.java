/*
 * Checks the Type 4 tag classes against a simulated Type 4A tag, with every frame sent recorded
 * through a proxy session so the APDUs can be inspected. Each tag is built through open, which
 * runs the constructor off the test thread, and results are compared with the simulator's own
 * memory. Covered are: reads and writes for each listed class, a refused write that fails only
 * while Config.enabled is set, splitting of long transfers, a read binary with a different class
 * byte, and falling back to a second application select.
 */
package app.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.nfc.transport.NfcTag;
import java.util.ArrayList;
import java.util.List;
import nfc.commands.Config;
import nfc.stub.OffMain;
import nfc.stub.Recording;
import nfc.stub.SimulatedTag;
import nfc.stub.SimulatedType4Tag;
import nfc.tag.core.CommandException;
import nfc.tag.core.CommandException.ErrorCode;
import nfc.tag.core.Session;
import nfc.tag.core.TagBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import tag.legacy.wrapper.WrappedTag;
import tag.vicinity.legacy.*;
import tag.vicinity.variant.*;

/** L5: Type 4 file tags on the stand-in's CC file (MLe 0x3B, MLc 0x34) and NDEF file. */
@RunWith(RobolectricTestRunner.class)
public class Type4Test {

    interface Maker {
        TagBase make(Session session, byte[] uid) throws CommandException;
    }

    /**
     * JUnit makes a new test object for each test method, so every test starts with a fresh
     * 300-byte simulator and an empty frame list.
     */
    private final SimulatedType4Tag sim = SimulatedTag.type4A(300);
    /** The frames sent through {@link #session()}. */
    private final List<byte[]> sent = new ArrayList<>();

    /** The app's channel, recording each frame it is given. */
    private Session session() {
        NfcTag channel = NfcTag.createTag(sim.getTag());
        return Recording.of(channel, sent);
    }

    private TagBase open(Maker maker) throws Exception {
        Session session = session();
        // The tag constructor exchanges frames with the tag, so it runs off the test thread like
        // every other tag call.
        return OffMain.call(() -> maker.make(session, sim.getTag().getId()));
    }

    /**
     * Builds a counting pattern; for example, bytes(3, 5) gives {5, 6, 7}, and values above 127
     * wrap when cast to byte.
     */
    private static byte[] bytes(int length, int first) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) (first + i);
        }
        return data;
    }

    @Test
    public void eachClassReadsAndWritesTheNdefFile() throws Exception {
        Maker[] makers = {Card::new, ExtendedCard::new, MeasurableCard::new, WrappedTag::new, SecureFile::new,
            LegacyBaseTag::new, LegacyProxyTag::new, LegacyTag256A::new, LegacyTag256B::new, LegacyTag256C::new,
            LegacyTag256D::new, LegacyTag256E::new, LegacyTag256F::new, LegacyTag64A::new, LegacyTag64B::new,
            BaseTag::new, InventoryTag::new, Tag256::new, Tag512::new, Tag2048::new, Tag2048Alt::new,
            Tag8192::new, Tag8192Alt::new};
        for (int i = 0; i < makers.length; i++) {
            // Each tag gets a different file, so data left from the previous tag would fail the
            // check. With a first byte of i, offset 2 holds i + 2, which is what the 4-byte read
            // from offset 2 expects.
            sim.setNdefFile(bytes(300, i));
            TagBase tag = open(makers[i]);
            byte[] data = bytes(5, 0x70 + i);
            OffMain.run(() -> tag.write(7, data));
            // The written bytes are checked in the simulator's memory directly, not through
            // tag.read.
            assertArrayEquals("tag " + i, data, sim.readMemory(7, 5));
            assertArrayEquals("tag " + i, bytes(4, i + 2), OffMain.call(() -> tag.read(2, 4)));
        }
    }

    @Test
    public void refusedWriteFailsOnlyWhileChecked() throws Exception {
        TagBase tag = open(Card::new);
        sim.setWriteRefused(true);
        // While Config.enabled is set, the refused write must raise CMD_FAILED; once it is
        // cleared, the same refused write returns without an error.
        Config.enabled = true;
        OffMain.fails(ErrorCode.CMD_FAILED, () -> tag.write(0, new byte[] {1}));
        Config.enabled = false;
        try {
            OffMain.run(() -> tag.write(0, new byte[] {1}));
        } finally {
            // Config.enabled is a static field shared with other tests, so it is restored even if
            // the unchecked write throws.
            Config.enabled = true;
        }
        // In both cases the refusal leaves the byte at 0.
        assertEquals(0, sim.readMemory(0, 1)[0]);
    }

    @Test
    public void longReadsAndWritesAreSplitByTheCcLimits() throws Exception {
        sim.setNdefFile(bytes(300, 0));
        TagBase card = open(Card::new);
        // Drops the frames the constructor sent, so the indexes below count from the read.
        sent.clear();
        assertArrayEquals(bytes(100, 10), OffMain.call(() -> card.read(10, 100)));
        // select NDEF file, then read binary of 0x3B bytes from 10 and 41 from 69
        assertEquals(3, sent.size());
        // This is READ BINARY with class 00 and instruction B0, followed by the offset as two
        // bytes with the high byte first, then the length. With an MLe of 0x3B (59), the 100 bytes
        // become 59 from offset 10 and then 41 from offset 69.
        assertArrayEquals(new byte[] {0x00, (byte) 0xB0, 0, 10, 0x3B}, sent.get(1));
        assertArrayEquals(new byte[] {0x00, (byte) 0xB0, 0, 69, 41}, sent.get(2));

        sent.clear();
        OffMain.run(() -> card.write(200, bytes(60, 1)));
        assertArrayEquals(bytes(60, 1), sim.readMemory(200, 60));
        // With an MLc of 0x34 (52), 60 bytes go out as a 5-byte header plus 52 data bytes, then a
        // 5-byte header plus the remaining 8.
        assertEquals(5 + 0x34, sent.get(1).length);
        assertEquals(5 + 8, sent.get(2).length);
    }

    @Test
    public void secureFileReadsWithExtendedReadBinary() throws Exception {
        sim.setNdefFile(bytes(300, 0));
        TagBase tag = open(SecureFile::new);
        sent.clear();
        assertArrayEquals(bytes(70, 200), OffMain.call(() -> tag.read(200, 70)));
        // The class byte is A2 instead of 00. The 70 bytes from offset 200 are read as 59, then 11
        // from 259, which is sent as high byte 1 and low byte 3.
        assertArrayEquals(new byte[] {(byte) 0xA2, (byte) 0xB0, 0, (byte) 200, 0x3B}, sent.get(1));
        assertArrayEquals(new byte[] {(byte) 0xA2, (byte) 0xB0, 1, 3, 11}, sent.get(2));
    }

    @Test
    public void applicationSelectFallsBackToMappingVersion1() throws Exception {
        sim.setNdefFile(bytes(300, 0));
        // The mapping version 2 select is lost; the version 1 select opens the application.
        sim.loseFor(1);
        TagBase card = open(Card::new);
        // Byte 11 of the two select frames differs: 0x01 in the first attempt and 0x00 in the
        // second.
        assertEquals(0x01, sent.get(0)[11]);
        assertEquals(0x00, sent.get(1)[11]);
        // After the fallback, reads still return the file's bytes; here {5, 6, 7} from offset 5.
        assertArrayEquals(bytes(3, 5), OffMain.call(() -> card.read(5, 3)));
    }
}
