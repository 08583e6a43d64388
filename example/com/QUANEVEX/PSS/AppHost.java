package com.QUANEVEX.PSS;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import nfc.stub.SimulatedTag;
import nfc.tag.core.TagBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app under Robolectric: a phone with NFC that starts MainActivity,
 * taps stand-in tags on it, and the Dart side that calls the NFC channel and listens on "events".
 */
public class AppHost {
    public static final String CHANNEL = "plugins.flutter.io/NFC_CONNECTION";

    public final ActivityController<MainActivity> controller;
    public final BinaryMessenger messenger;
    public final List<Object> events = new ArrayList<>();

    /** Starts MainActivity as the launcher does, on a phone with NFC. */
    public AppHost() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        MainActivity.clearDetectedTag();
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        messenger = controller.get().getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    /** Taps the tag on the running activity, as Android delivers it, and waits for discovery. */
    public TagBase tap(SimulatedTag tag) {
        MainActivity.clearDetectedTag();
        ShadowToast.reset();
        Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag.getTag());
        controller.pause().newIntent(intent).resume();
        await(() -> MainActivity.getDetectedTag() != null || ShadowToast.shownToastCount() > 0);
        return MainActivity.getDetectedTag();
    }

    /** Calls the method as the Dart side would; the reply, or null when none came. */
    public Object call(String method, Object arguments) {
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

    /** The arguments of writeNFC: "Params" holding byteAddress and value. */
    public static HashMap<String, Object> params(int byteAddress, int value) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("byteAddress", byteAddress);
        params.put("value", value);
        HashMap<String, Object> arguments = new HashMap<>();
        arguments.put("Params", params);
        return arguments;
    }

    /** Listens on "events"; what arrives is added to events. */
    public void listen() {
        messenger.getStreamHandler("events").onListen(null, new EventChannel.EventSink() {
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
        });
    }

    /** Runs the main looper until the condition holds or 10 s pass; background work goes on. */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        return true;
    }
}
