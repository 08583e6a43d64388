/*
 * Drives MainActivity through AppHost. It checks that the plugin's method and event handlers are
 * registered and that NFC dispatch is on only while the activity is resumed. It also checks which
 * tag class a tap yields for each simulated technology, the toast shown when a tap yields no tag,
 * and the checkNFC and writeNFC channel calls. A new AppHost is built before every test.
 */
package com.QUANEVEX.PSS;

import android.nfc.NfcAdapter;
import android.os.Looper;

import app.file.Card;
import app.stub.UnsupportedFile;
import nfc.stub.SimulatedTag;
import nfc.stub.SimulatedType2Tag;
import nfc.tag.core.type2.ReaderBackedFile;
import tag.memory.SizedTagBase;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import static com.QUANEVEX.PSS.AppHost.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as a user runs it: MainActivity started, stand-in tags tapped, and the Flutter side's
 * calls on the NFC channel.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private AppHost host;

    @Before
    public void start() {
        host = new AppHost();
    }

    @Test
    public void startAttachesPluginAndDispatchesTagsWhileInFront() {
        assertNotNull(host.messenger.getMethodCallHandler(AppHost.CHANNEL));
        assertNotNull(host.messenger.getStreamHandler("events"));
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(host.controller.get()));
        // The resumed activity holds foreground dispatch; after pause, the adapter records it as
        // disabled.
        assertSame(host.controller.get(), adapter.getEnabledActivity());
        host.controller.pause();
        assertSame(host.controller.get(), adapter.getDisabledActivity());
    }

    @Test
    public void tapMakesTheTagObjectOfItsType() {
        // Vicinity gives SizedTagBase, both Type 4 variants give Card, Type 2 gives
        // ReaderBackedFile and plain B gives UnsupportedFile.
        assertEquals(SizedTagBase.class, host.tap(SimulatedTag.vicinity(64)).getClass());
        assertEquals(Card.class, host.tap(SimulatedTag.type4A(256)).getClass());
        assertEquals(Card.class, host.tap(SimulatedTag.type4B(256)).getClass());
        assertEquals(ReaderBackedFile.class, host.tap(SimulatedTag.type2(64)).getClass());
        assertEquals(UnsupportedFile.class, host.tap(SimulatedTag.plainB()).getClass());
    }

    @Test
    public void tapWithoutTagObjectShowsWhy() {
        // Type F gets no channel, so the tap yields no tag and shows the discovery-failed toast.
        assertNull(host.tap(SimulatedTag.plainF()));
        assertEquals("Tag discovery failed!", ShadowToast.getTextOfLatestToast());

        SimulatedType2Tag blank = SimulatedTag.type2(64);
        // An all-zero capability container makes reading the tag fail, which the activity reports
        // with a different toast.
        blank.setCapabilityContainer(new byte[4]);
        assertNull(host.tap(blank));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error while reading the tag: "));
    }

    @Test
    public void checkNfcConsumesTheTag() {
        assertEquals("NFC NOT DECTECTED", host.call("checkNFC", null));
        host.tap(SimulatedTag.type4A(256));
        assertEquals("NFC DETECTED", host.call("checkNFC", null));
        // A second checkNFC after a single tap reports no tag, so checkNFC uses up the detected
        // tag.
        assertEquals("NFC NOT DECTECTED", host.call("checkNFC", null));
    }

    @Test
    public void writeNfcWritesTheByteAndSendsTheRowsReadBack() throws Exception {
        host.listen();
        // Before any tap, writeNFC answers that no tag is detected.
        assertEquals("NFC NOT DECTECTED", host.call("writeNFC", params(21, 300)));

        SimulatedTag[] tags = {SimulatedTag.vicinity(64), SimulatedTag.type4A(256), SimulatedTag.type2(64)};
        for (SimulatedTag tag : tags) {
            host.events.clear();
            // Bytes 20 to 23 are seeded so the first row read back has known contents.
            tag.writeMemory(20, new byte[] {0x0A, 0x0B, 0x0C, 0x0D});
            host.tap(tag);
            host.call("writeNFC", params(21, 300));
            assertTrue(AppHost.await(() -> !host.events.isEmpty()));
            JSONArray rows = new JSONArray((String) host.events.get(0));
            assertEquals(4, rows.length());
            // params(21, 300) writes the low byte of 300, which is 0x2C (300 - 256 = 44), at
            // offset 21. Row 0 therefore shows bytes 20 to 23 as 0A 2C 0C 0D.
            assertEquals("0A 2C 0C 0D", rows.getString(0));
            assertEquals(0x2C, tag.readMemory(21, 1)[0]);
            // Once the write has run, the activity no longer holds a detected tag.
            assertNull(MainActivity.getDetectedTag());
        }
    }

    @Test
    public void writeNfcRefusedByTheTagSendsNothing() throws Exception {
        host.listen();
        host.tap(SimulatedTag.plainB());
        host.call("writeNFC", params(0, 1));
        // The test waits and then drains the main looper, so any event the background write posted
        // would have arrived before the check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.events.isEmpty());
    }
}
