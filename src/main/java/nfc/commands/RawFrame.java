/*
 * Checkable type built from an EasDynConfigProtocol, a byte array and an int length.
 */
package nfc.commands;

import nfc.tag.core.Checkable;
import java.util.Arrays;

public class RawFrame implements Checkable {

    public RawFrame(EasDynConfigProtocol aClass, byte[] deselectMode, int length) {
        Arrays.copyOf(deselectMode, deselectMode.length);
    }


}
