/*
 * Exercises the ISO 15693 tag classes on a simulated vicinity tag whose memory is filled with a
 * known pattern. Each test opens a fresh simulator, builds the tag object off the test thread, and
 * compares reads and writes with the simulator's memory. Where the frames matter, the channel is
 * wrapped by Recording, and sent checks which command codes went out. Covered are: byte access at
 * any offset, fallback from multiple-block to single-block commands, range checks, blocks past
 * 255, area layouts from end registers and from a security attribute, and EAS data read as text.
 */
package tag;

import app.nfc.transport.NfcTag;
import memory.map.CompactMemoryMap;
import memory.map.ExtendedMemoryMap;
import memory.map.HeaderMemoryMap;
import memory.map.MemoryMap;
import memory.map.PartialMemoryMap;
import memory.map.TinyMemoryMap;
import memory.register.AccessRegisterA;
import memory.register.AccessRegisterB;
import nfc.stub.OffMain;
import nfc.stub.Recording;
import nfc.stub.SimulatedTag;
import nfc.stub.SimulatedVicinityTag;
import nfc.tag.core.BitUtil;
import nfc.tag.core.CommandException;
import nfc.tag.core.CommandException.ErrorCode;
import nfc.tag.core.Session;
import nfc.tag.core.TagBase;
import tag.memory.MultiAreaTag;
import tag.memory.SizedTagBase;
import tag.memory2.Memory128;
import tag.memory2.Memory256;
import tag.memory2.Memory256Sectored;
import tag.memory2.Memory64;
import tag.register.ConfigTag;
import tag.sector.LargeSectorTag;
import tag.sector.SectorTag16;
import tag.sector.SectorTag64;
import tag.sector.SectorTagWithInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * ISO 15693 tags (jobs L1 to L4) on the stand-in tag, through the channel NfcTag.createTag builds.
 */
@RunWith(RobolectricTestRunner.class)
public class Iso15693Test {

    interface Maker {
        TagBase make(Session session, byte[] uid) throws CommandException;
    }

    /**
     * Each open call replaces these, and writeAndReadBack relies on the latest simulator.
     */
    private SimulatedVicinityTag sim;
    private byte[] uid;
    /**
     * The list fills only when a session is wrapped by Recording; tests clear it before the part
     * they check.
     */
    private final List<byte[]> frames = new ArrayList<>();

    /** A tag of the given block count, its memory filled with a pattern. */
    private NfcTag open(int blocks) {
        sim = SimulatedTag.vicinity(blocks);
        // There are 4 bytes per block, and pattern byte i is i * 7 + 1 cut to 8 bits, so byte 0 is
        // 1 and byte 1 is 8.
        byte[] pattern = new byte[blocks * 4];
        for (int i = 0; i < pattern.length; i++) {
            pattern[i] = (byte) (i * 7 + 1);
        }
        sim.writeMemory(0, pattern);
        // The tag classes are given the tag's ID in reversed byte order.
        uid = BitUtil.reverse(sim.getTag().getId());
        return NfcTag.createTag(sim.getTag());
    }

    private boolean sent(int command) {
        // In an ISO 15693 request, byte 0 holds the flags and byte 1 the command code.
        return frames.stream().anyMatch(f -> (f[1] & 0xFF) == command);
    }

    /** Writes data at offset: the tag's other bytes stay, and reading back gives data. */
    private void writeAndReadBack(TagBase tag, int offset, int length) throws Exception {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) (0xA0 + i);
        }
        // The snapshot runs from offset 0 to 8 bytes past the written range, so bytes on both
        // sides are checked as unchanged.
        byte[] expected = sim.readMemory(0, offset + length + 8);
        System.arraycopy(data, 0, expected, offset, length);
        OffMain.run(() -> tag.write(offset, data));
        assertArrayEquals(expected, sim.readMemory(0, expected.length));
        assertArrayEquals(data, OffMain.call(() -> tag.read(offset, length)));
    }

    private static int size(TagBase tag) throws Exception {
        // The cast works only for SizedTagBase and its subclasses.
        return OffMain.call(((SizedTagBase) tag)::getSize);
    }

    // L1 ******************************************************************************

    @Test
    public void sizedTagReadsAndWritesBytesAtAnyOffset() throws Exception {
        NfcTag session = open(40);
        TagBase tag = OffMain.call(() -> new SizedTagBase(session, uid));
        // 40 blocks x 4 bytes gives 160.
        assertEquals(160, size(tag));
        // Offset 5 with length 3 lies inside block 1 (bytes 4 to 7), so the write must keep bytes
        // 4 and 7.
        writeAndReadBack(tag, 5, 3);
    }

    @Test
    public void memoryVariantsKeepPartialBlocks() throws Exception {
        for (Maker make : new Maker[] {Memory64::new, Memory128::new, Memory256::new, Memory256Sectored::new,
                SectorTagWithInterface::new}) {
            NfcTag session = open(64);
            TagBase tag = OffMain.call(() -> make.make(session, uid));
            writeAndReadBack(tag, 2, 7);
            // Reading 64 bytes from offset 0 must match the simulator byte for byte.
            assertArrayEquals(sim.readMemory(0, 64), OffMain.call(() -> tag.read(0, 64)));
        }
    }

    @Test
    public void multipleBlockReadsFallBackToSingleBlocks() throws Exception {
        Session session = Recording.of(open(64), frames);
        TagBase tag = OffMain.call(() -> new SizedTagBase(session, uid));
        frames.clear();
        // Bytes 3 to 152 start and end in the middle of blocks 0 and 38. In ISO 15693, 0x23 is
        // read multiple blocks and 0x20 is read single block.
        assertArrayEquals(sim.readMemory(3, 150), OffMain.call(() -> tag.read(3, 150)));
        assertTrue(sent(0x23));
        assertFalse(sent(0x20));
        sim.setMultipleBlocksRefused(true);
        // Once multiple-block reads are refused, the same read still returns the right bytes by
        // falling back to single-block reads.
        assertArrayEquals(sim.readMemory(3, 150), OffMain.call(() -> tag.read(3, 150)));
        assertTrue(sent(0x20));
    }

    @Test
    public void multipleBlockWritesWhereEnabled() throws Exception {
        Session session = Recording.of(open(512), frames);
        // With 0x3F in the end registers at 5, 7 and 9, each end falls at 8 x 63 + 7 = 511, the
        // last of the 512 blocks.
        sim.setConfig(5, 0x3F);
        sim.setConfig(7, 0x3F);
        sim.setConfig(9, 0x3F);
        TagBase map = OffMain.call(() -> new MemoryMap(session, uid));
        // extended system info: a two-byte block count
        assertEquals(2048, size(map));
        frames.clear();
        // blocks 250 to 260: one-byte, then two-byte addresses
        writeAndReadBack(map, 1001, 42);
        // 0x24 is the ISO 15693 write multiple blocks command; 0x34 must also appear for the part
        // past block 255.
        assertTrue(sent(0x24));
        assertTrue(sent(0x34));
        sim.setMultipleBlocksRefused(true);
        // With multiple-block commands refused, the write must still land correctly.
        writeAndReadBack(map, 1003, 30);

        sim.setMultipleBlocksRefused(false);
        TagBase plain = OffMain.call(() -> new SizedTagBase(session, uid));
        frames.clear();
        writeAndReadBack(plain, 8, 16);
        // A plain SizedTagBase on the same session never sends write multiple blocks.
        assertFalse(sent(0x24));
    }

    @Test
    public void byteRangeIsCheckedAgainstTheSize() throws Exception {
        NfcTag session = open(64);
        TagBase tag = OffMain.call(() -> new SizedTagBase(session, uid));
        // 64 blocks give 256 bytes, so 254 + 3 = 257 runs past the end; offset 256 is the first
        // byte past it.
        OffMain.fails(ErrorCode.BAD_PARAMETER, () -> tag.write(254, new byte[3]));
        OffMain.fails(ErrorCode.BAD_PARAMETER, () -> tag.read(256, 1));
        // A read that starts inside the range but runs past its end is cut to the end, so asking
        // for 16 bytes from 250 returns 6.
        assertArrayEquals(sim.readMemory(250, 6), OffMain.call(() -> tag.read(250, 16)));
        // Memory64 takes 64 bytes on a 40-byte tag: the tag's own error reaches the caller.
        NfcTag small = open(10);
        TagBase memory64 = OffMain.call(() -> new Memory64(small, uid));
        OffMain.fails(ErrorCode.ISO15693_BLOCK_NOT_AVAILABLE, () -> memory64.read(40, 4));
    }

    // L2 ******************************************************************************

    @Test
    public void sectorTagsAddressBlocksPast255() throws Exception {
        for (Maker make : new Maker[] {SectorTag16::new, SectorTag64::new, LargeSectorTag::new}) {
            NfcTag session = open(512);
            TagBase tag = OffMain.call(() -> make.make(session, uid));
            // 512 blocks x 4 bytes gives 2048.
            assertEquals(2048, size(tag));
            // Bytes 1022 to 1026 span blocks 255 and 256.
            writeAndReadBack(tag, 1022, 5);
            // Bytes 900 to 1199 cover blocks 225 to 299.
            assertArrayEquals(sim.readMemory(900, 300), OffMain.call(() -> tag.read(900, 300)));
            // 2046 + 3 = 2049, which passes the 2048-byte end.
            OffMain.fails(ErrorCode.BAD_PARAMETER, () -> tag.write(2046, new byte[3]));
            OffMain.fails(ErrorCode.BAD_PARAMETER, () -> tag.read(2048, 1));
        }
    }

    // L3 ******************************************************************************

    @Test
    public void memoryMapsTakeAreasFromEndRegisters() throws Exception {
        for (Maker make : new Maker[] {MemoryMap::new, CompactMemoryMap::new, ExtendedMemoryMap::new,
                TinyMemoryMap::new, HeaderMemoryMap::new, PartialMemoryMap::new}) {
            NfcTag session = open(64);
            // areas 1 to 3 end at blocks 8 x value + 7: 15, 31, 47; area 4 runs to block 63
            sim.setConfig(5, 1);
            sim.setConfig(7, 3);
            sim.setConfig(9, 5);
            MultiAreaTag map = (MultiAreaTag) OffMain.call(() -> make.make(session, uid));
            // Ends at 15, 31, 47 and the last block give four areas of 16 blocks each, 64 bytes
            // apiece, starting at 0, 64, 128 and 192.
            assertEquals(4, (int) OffMain.call(map::getAreaCount));
            for (int area = 1; area <= 4; area++) {
                int a = area;
                assertEquals(64 * (area - 1), (int) OffMain.call(() -> map.getAreaStart(a)));
                assertEquals(64, (int) OffMain.call(() -> map.getAreaLength(a)));
            }
            // Areas are numbered from 1, so 0 and 5 are both out of range.
            OffMain.fails(ErrorCode.BAD_PARAMETER, () -> map.getAreaStart(0));
            OffMain.fails(ErrorCode.BAD_PARAMETER, () -> map.getAreaStart(5));
            OffMain.fails(ErrorCode.BAD_PARAMETER, () -> map.getAreaLength(0));
        }
    }

    @Test
    public void areaEndingAtTheLastBlockIsNotSeparate() throws Exception {
        NfcTag session = open(2048);
        // the last block index value is (2047 - 7) / 8 = 0xFF
        sim.setConfig(5, 0xFF);
        sim.setConfig(7, 0xFF);
        sim.setConfig(9, 0xFF);
        MemoryMap map = OffMain.call(() -> new MemoryMap(session, uid));
        // With all three ends at the last block, one area remains, of 2048 x 4 = 8192 bytes.
        assertEquals(1, (int) OffMain.call(map::getAreaCount));
        assertEquals(8192, (int) OffMain.call(() -> map.getAreaLength(1)));
        OffMain.fails(ErrorCode.BAD_PARAMETER, () -> map.getAreaStart(2));
    }

    @Test
    public void securityAttributeSplitsMemoryInTwoAreas() throws Exception {
        for (Maker make : new Maker[] {AccessRegisterA::new, AccessRegisterB::new, ConfigTag::new}) {
            // bit 2 alone decides: 0x03 one area, 0x04 two
            for (int attribute : new int[] {0x03, 0x04}) {
                NfcTag session = open(64);
                for (int address = 0; address < 8; address++) {
                    // Config address 0 gets the attribute and the others are zeroed, so only the
                    // attribute can split memory.
                    sim.setConfig(address, address == 0 ? attribute : 0);
                }
                MultiAreaTag tag = (MultiAreaTag) OffMain.call(() -> make.make(session, uid));
                int areas = attribute == 0x04 ? 2 : 1;
                assertEquals(areas, (int) OffMain.call(tag::getAreaCount));
                assertEquals(0, (int) OffMain.call(() -> tag.getAreaStart(1)));
                // The 256 bytes form one whole area, or two areas of 128 bytes when split.
                assertEquals(256 / areas, (int) OffMain.call(() -> tag.getAreaLength(1)));
                if (areas == 2) {
                    assertEquals(128, (int) OffMain.call(() -> tag.getAreaStart(2)));
                    assertEquals(128, (int) OffMain.call(() -> tag.getAreaLength(2)));
                }
                OffMain.fails(ErrorCode.BAD_PARAMETER, () -> tag.getAreaStart(0));
                // areas + 1 is one past the last area.
                OffMain.fails(ErrorCode.BAD_PARAMETER, () -> tag.getAreaStart(areas + 1));
                OffMain.fails(ErrorCode.BAD_PARAMETER, () -> tag.getAreaLength(areas + 1));
            }
        }
    }

    // L4 ******************************************************************************

    @Test
    public void configTagReadsEasDataAsText() throws Exception {
        NfcTag session = open(64);
        for (int address = 0; address < 8; address++) {
            // All config registers are zeroed before ConfigTag is built.
            sim.setConfig(address, 0);
        }
        ConfigTag tag = OffMain.call(() -> new ConfigTag(session, uid));
        sim.setEasData(" TAG-42 \0".getBytes(StandardCharsets.UTF_8));
        // Surrounding spaces and the trailing NUL are dropped, so " TAG-42 \0" reads as TAG-42.
        assertEquals("TAG-42", OffMain.call(tag::readString));
        sim.setEasData(new byte[] {'O', 'K'});
        // With only two bytes of EAS data, readString fails with CMD_FAILED.
        OffMain.fails(ErrorCode.CMD_FAILED, tag::readString);
    }
}
