package com.QUANEVEX.PSS;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;

import app.file.Card;
import app.stub.UnsupportedFile;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import nfc.stub.SimulatedTag;
import nfc.stub.SimulatedType2Tag;
import nfc.tag.core.TagBase;
import nfc.tag.core.type2.ReaderBackedFile;
import tag.memory.SizedTagBase;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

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
    private static final String CHANNEL = "plugins.flutter.io/NFC_CONNECTION";

    private ActivityController<MainActivity> controller;
    private BinaryMessenger messenger;
    private final List<Object> events = new ArrayList<>();

    @Before
    public void start() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        MainActivity.clearDetectedTag();
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        messenger = controller.get().getFlutterEngine().d().a();
    }

    @Test
    public void startAttachesPluginAndDispatchesTagsWhileInFront() {
        assertNotNull(messenger.getMethodCallHandler(CHANNEL));
        assertNotNull(messenger.getStreamHandler("events"));
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(controller.get()));
        assertSame(controller.get(), adapter.getEnabledActivity());
        controller.pause();
        assertSame(controller.get(), adapter.getDisabledActivity());
    }

    @Test
    public void tapMakesTheTagObjectOfItsType() {
        assertEquals(SizedTagBase.class, tap(SimulatedTag.vicinity(64)).getClass());
        assertEquals(Card.class, tap(SimulatedTag.type4A(256)).getClass());
        assertEquals(Card.class, tap(SimulatedTag.type4B(256)).getClass());
        assertEquals(ReaderBackedFile.class, tap(SimulatedTag.type2(64)).getClass());
        assertEquals(UnsupportedFile.class, tap(SimulatedTag.plainB()).getClass());
    }

    @Test
    public void tapWithoutTagObjectShowsWhy() {
        assertNull(tap(SimulatedTag.plainF()));
        assertEquals("Tag discovery failed!", ShadowToast.getTextOfLatestToast());

        SimulatedType2Tag blank = SimulatedTag.type2(64);
        blank.setCapabilityContainer(new byte[4]);
        assertNull(tap(blank));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error while reading the tag: "));
    }

    @Test
    public void checkNfcConsumesTheTag() {
        assertEquals("NFC NOT DECTECTED", call("checkNFC", null));
        tap(SimulatedTag.type4A(256));
        assertEquals("NFC DETECTED", call("checkNFC", null));
        assertEquals("NFC NOT DECTECTED", call("checkNFC", null));
    }

    @Test
    public void writeNfcWritesTheByteAndSendsTheRowsReadBack() throws Exception {
        messenger.getStreamHandler("events").onListen(null, sink());
        assertEquals("NFC NOT DECTECTED", call("writeNFC", params(13, 300)));

        SimulatedTag[] tags = {SimulatedTag.vicinity(64), SimulatedTag.type4A(256), SimulatedTag.type2(64)};
        for (SimulatedTag tag : tags) {
            events.clear();
            tag.writeMemory(20, new byte[] {0x0A, 0x0B, 0x0C, 0x0D});
            tap(tag);
            call("writeNFC", params(21, 300));
            await(() -> !events.isEmpty());
            JSONArray rows = new JSONArray((String) events.get(0));
            assertEquals(4, rows.length());
            assertEquals("0A 2C 0C 0D", rows.getString(0));
            assertEquals(0x2C, tag.readMemory(21, 1)[0]);
            assertNull(MainActivity.getDetectedTag());
        }
    }

    @Test
    public void writeNfcRefusedByTheTagSendsNothing() throws Exception {
        messenger.getStreamHandler("events").onListen(null, sink());
        tap(SimulatedTag.plainB());
        call("writeNFC", params(0, 1));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
    }

    // ********************************************************************************

    /** Taps the tag on the running activity, as Android delivers it, and waits for discovery. */
    private TagBase tap(SimulatedTag tag) {
        MainActivity.clearDetectedTag();
        ShadowToast.reset();
        Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag.getTag());
        controller.pause().newIntent(intent).resume();
        await(() -> MainActivity.getDetectedTag() != null || ShadowToast.shownToastCount() > 0);
        return MainActivity.getDetectedTag();
    }

    private Object call(String method, Object arguments) {
        Object[] reply = new Object[1];
        messenger.getMethodCallHandler(CHANNEL).onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void error(String code, String message, Object details) {
                reply[0] = code;
            }

            @Override
            public void notImplemented() {
                reply[0] = "notImplemented";
            }
        });
        return reply[0];
    }

    private static HashMap<String, Object> params(int byteAddress, int value) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("byteAddress", byteAddress);
        params.put("value", value);
        HashMap<String, Object> arguments = new HashMap<>();
        arguments.put("Params", params);
        return arguments;
    }

    private EventChannel.EventSink sink() {
        return new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                events.add(event);
            }

            @Override
            public void error(String code, String message, Object details) {
                events.add(code);
            }

            @Override
            public void endOfStream() {
            }
        };
    }

    /** Runs the main looper until the condition holds; background work goes on meanwhile. */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }
}
