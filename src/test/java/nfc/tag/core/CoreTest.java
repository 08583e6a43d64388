/*
 * Unit tests for the BitUtil conversions and for the EventHub reset, with no tag and no
 * Robolectric runner.
 */
package nfc.tag.core;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class CoreTest {

    @Test
    public void bitUtilConvertsAsSentOnTheWire() {
        // 300 is 0x012C, sent with the high byte first.
        assertArrayEquals(new byte[] {0x01, 0x2C}, BitUtil.toTwoBytes(300));
        // UID E0 02 00 00 12 34 56 78 goes out least significant byte first
        byte[] uid = {(byte) 0xE0, 0x02, 0x00, 0x00, 0x12, 0x34, 0x56, 0x78};
        assertArrayEquals(new byte[] {0x78, 0x56, 0x34, 0x12, 0x00, 0x00, 0x02, (byte) 0xE0},
                BitUtil.toKeyBytes(uid));
        // toUnsigned maps a byte to the range 0 to 255; for example, 0x80 gives 128 rather than
        // -128.
        assertEquals(0x80, BitUtil.toUnsigned((byte) 0x80));
        assertEquals(0xFF, BitUtil.toUnsigned((byte) 0xFF));
        // 9 / 4 rounds up to 3, while 8 / 4 divides exactly.
        assertEquals(3, BitUtil.ceilDiv(9, 4));
        assertEquals(2, BitUtil.ceilDiv(8, 4));
        // Output is lower-case, with two digits per byte, so 0x0A keeps its leading zero.
        assertEquals("0a", BitUtil.toHex(new byte[] {0x0A}));
        assertEquals("ab", BitUtil.toHex(new byte[] {(byte) 0xAB}));
    }

    @Test
    public void eventHubResetsRegisteredPartsAndInvalidatesBuffers() {
        int[] resets = new int[3];
        EventHub hub = new EventHub();
        hub.register(() -> resets[0]++);
        hub.register(() -> resets[1]++);
        Resettable gone = () -> resets[2]++;
        hub.register(gone);
        hub.unregister(gone);
        byte[] buffer = {1, 2, 3};
        hub.add(buffer);
        hub.reset();
        // reset calls each registered Resettable once, skips the unregistered one, and fills every
        // added buffer with 0xFF.
        assertArrayEquals(new int[] {1, 1, 0}, resets);
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF}, buffer);
    }
}
