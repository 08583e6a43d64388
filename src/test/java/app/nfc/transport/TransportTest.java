/*
 * Checks how NfcTag.detectTagType and NfcTag.createTag map each simulated technology to a frame
 * type and a channel class. Also checks how the Type 2 channel retries, the two guards each
 * channel applies before sending, and that UnsupportedFile refuses both reads and writes. Tag
 * calls go through OffMain, except where the test calls transceive directly on purpose to trigger
 * the main-thread refusal.
 */
package app.nfc.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.nfc.Tag;
import app.stub.UnsupportedFile;
import nfc.stub.OffMain;
import nfc.stub.SimulatedTag;
import nfc.stub.SimulatedType2Tag;
import nfc.tag.core.CommandException;
import nfc.tag.core.CommandException.ErrorCode;
import nfc.tag.core.Session.ReaderMode;
import nfc.tag.core.TagBase.FrameType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** L7: channels built for each tag type; L8: UnsupportedFile. */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {

    /**
     * A read frame for block 4. The simulated Type 2 tag answers with the 16 bytes from offset 16
     * (4 x 4), which the retry test reads back as blocks.
     */
    private static final byte[] READ_BLOCK_4 = {0x30, 4};

    @Test
    public void createTagBuildsTheChannelForEachType() {
        // Each row holds the simulator, the expected channel class and the expected frame type.
        Object[][] cases = {
            {SimulatedTag.vicinity(16), NfcVChannel.class, FrameType.NFC_TAG_TYPE_V},
            {SimulatedTag.type4A(16), IsoDepChannel.class, FrameType.NFC_TAG_TYPE_4A},
            {SimulatedTag.type4B(16), IsoDepChannel.class, FrameType.NFC_TAG_TYPE_4B},
            {SimulatedTag.type2(16), NfcARetryChannel.class, FrameType.NFC_TAG_TYPE_2},
            {SimulatedTag.plainB(), NfcBChannel.class, FrameType.NFC_TAG_TYPE_B},
        };
        for (Object[] c : cases) {
            Tag tag = ((SimulatedTag) c[0]).getTag();
            assertEquals(c[2], NfcTag.detectTagType(tag));
            NfcTag channel = NfcTag.createTag(tag);
            assertEquals(c[1], channel.getClass());
            assertEquals(c[2], channel.tagType);
        }
        Tag f = SimulatedTag.plainF().getTag();
        assertEquals(FrameType.NFC_TAG_TYPE_F, NfcTag.detectTagType(f));
        // Type F is detected, but createTag builds no channel for it and returns null.
        assertNull(NfcTag.createTag(f));
    }

    @Test
    public void retryChannelRetriesALoneTwoAndALostTag() throws Exception {
        SimulatedType2Tag sim = SimulatedTag.type2(16);
        sim.writeMemory(16, new byte[] {1, 2, 3, 4});
        byte[] blocks = sim.readMemory(16, 16);
        NfcARetryChannel channel = (NfcARetryChannel) NfcTag.createTag(sim.getTag());
        // A single retry means one bad reply is absorbed but two are not.
        channel.retryCount = 1;
        sim.answerTwoFor(1);
        assertArrayEquals(blocks, OffMain.call(() -> channel.transceive(this, "read", READ_BLOCK_4)));
        sim.answerTwoFor(2);
        // With two lone 0x02 replies and one retry, the second 0x02 is handed back to the caller
        // as the result.
        assertArrayEquals(new byte[] {0x02}, OffMain.call(() -> channel.transceive(this, "read", READ_BLOCK_4)));
        sim.loseFor(1);
        assertArrayEquals(blocks, OffMain.call(() -> channel.transceive(this, "read", READ_BLOCK_4)));
        sim.loseFor(2);
        // Two lost answers use up the single retry and surface as TAG_NOT_IN_THE_FIELD.
        OffMain.fails(ErrorCode.TAG_NOT_IN_THE_FIELD, () -> channel.transceive(this, "read", READ_BLOCK_4));
    }

    @Test
    public void channelsRefuseTheUiThreadAndSendNothingInEvalMode() throws Exception {
        SimulatedType2Tag sim = SimulatedTag.type2(16);
        // A directly built NfcAChannel, plus the channel createTag builds for Type 2, Type V, Type
        // 4A and plain B.
        NfcTag[] channels = {
            new NfcAChannel(sim.getTag()),
            NfcTag.createTag(sim.getTag()),
            NfcTag.createTag(SimulatedTag.vicinity(16).getTag()),
            NfcTag.createTag(SimulatedTag.type4A(16).getTag()),
            NfcTag.createTag(SimulatedTag.plainB().getTag()),
        };
        byte[] write = {(byte) 0xA2, 4, 1, 2, 3, 4};
        for (NfcTag channel : channels) {
            try {
                // The test thread counts as the main thread under Robolectric, so the call must
                // throw TAG_CMD_CALLED_FROM_UI_THREAD.
                channel.transceive(this, "write", write);
                fail();
            } catch (CommandException e) {
                assertEquals(ErrorCode.TAG_CMD_CALLED_FROM_UI_THREAD, e.getErrorCode());
            }
            // Off the main thread, EVAL mode still refuses the call, with its own error code.
            channel.mode = ReaderMode.EVAL;
            OffMain.fails(ErrorCode.TRANSCEIVE_EVAL_MODE, () -> channel.transceive(this, "write", write));
        }
        // No write reached the tag, so block 4 still reads as zeros.
        assertArrayEquals(new byte[4], sim.readMemory(16, 4));
    }

    @Test
    public void unsupportedFileRefusesReadAndWrite() throws Exception {
        SimulatedTag sim = SimulatedTag.plainB();
        UnsupportedFile file = new UnsupportedFile(NfcTag.createTag(sim.getTag()), sim.getTag().getId());
        OffMain.fails(ErrorCode.NOT_IMPLEMENTED, () -> file.read(0, 4));
        OffMain.fails(ErrorCode.NOT_IMPLEMENTED, () -> file.write(0, new byte[] {1}));
    }
}
