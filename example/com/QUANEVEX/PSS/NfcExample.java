/*
 * Drives the app end to end under the Robolectric runner through AppHost. It reads the tag type,
 * byte address and value from system properties and subscribes to "events" before any call. It
 * then calls checkNFC before and after a tap, and calls writeNFC after a second tap, printing each
 * outcome. Listening comes first so that no event sent during a call is missed.
 */
package com.QUANEVEX.PSS;

import nfc.stub.SimulatedTag;
import nfc.tag.core.TagBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app once: starts MainActivity, taps a stand-in tag of the type given by -Dtag (V, 4A,
 * 4B, 2, B or F), calls checkNFC, taps again and calls writeNFC with -DbyteAddress and -Dvalue,
 * printing each reply and each event.
 */
@RunWith(RobolectricTestRunner.class)
public class NfcExample {

    @Test
    public void run() {
        String type = System.getProperty("tag", "V");
        // Integer.parseInt throws NumberFormatException on a non-numeric property, so a bad
        // -DbyteAddress or -Dvalue fails the test before AppHost starts.
        int byteAddress = Integer.parseInt(System.getProperty("byteAddress", "21"));
        int value = Integer.parseInt(System.getProperty("value", "66"));

        AppHost host = new AppHost();
        host.listen();
        // No tap has happened yet, so this shows how checkNFC answers with no discovered tag. The
        // reply is null if the handler did not answer synchronously.
        System.out.println("checkNFC without a tag -> " + host.call("checkNFC", null));

        SimulatedTag tag = tagOfType(type);
        // tap waits for either a discovered tag or a toast. When discovery gives null, describe
        // prints the text of the latest toast instead of a class name.
        System.out.println("tap " + type + " -> " + describe(host.tap(tag)));
        System.out.println("checkNFC -> " + host.call("checkNFC", null));

        // The same SimulatedTag is tapped again, because tap first clears the tag discovered
        // before; writeNFC then runs against a newly discovered object.
        System.out.println("tap " + type + " -> " + describe(host.tap(tag)));
        Object reply = host.call("writeNFC", AppHost.params(byteAddress, value));
        System.out.println("writeNFC {byteAddress=" + byteAddress + ", value=" + value + "} -> "
                + (reply == null ? "(no reply; the result comes on \"events\")" : reply));
        // With a synchronous reply, no event is awaited and "nothing" is printed, but events
        // already collected are still listed below. Otherwise await spins the main looper for up
        // to 10 s and prints "nothing" only on timeout.
        if (reply != null || !AppHost.await(() -> !host.events.isEmpty())) {
            System.out.println("events: nothing");
        }
        for (Object event : host.events) {
            System.out.println("events: " + event);
        }
    }

    /**
     * Unknown letters throw IllegalArgumentException, so the test fails after the first checkNFC
     * but before any tap.
     */
    private static SimulatedTag tagOfType(String type) {
        switch (type) {
            case "V":
                return SimulatedTag.vicinity(64);
            case "4A":
                return SimulatedTag.type4A(256);
            case "4B":
                return SimulatedTag.type4B(256);
            case "2":
                return SimulatedTag.type2(64);
            case "B":
                return SimulatedTag.plainB();
            case "F":
                return SimulatedTag.plainF();
            default:
                throw new IllegalArgumentException("tag must be V, 4A, 4B, 2, B or F: " + type);
        }
    }

    private static String describe(TagBase tag) {
        return tag != null ? tag.getClass().getSimpleName() : "no tag, toast \"" + ShadowToast.getTextOfLatestToast() + "\"";
    }
}
