package nfc.tag.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Resets the registered parts of a tag together, and invalidates its kept buffers.
 */
public class EventHub {
    private final List<Resettable> parts = new ArrayList<>();
    private final List<byte[]> buffers = new ArrayList<>();

    public void register(Resettable part) {
        parts.add(part);
    }

    public void unregister(Resettable part) {
        parts.remove(part);
    }

    public void add(byte[] buffer) {
        buffers.add(buffer);
    }

    /**
     * 0xFF is the value of a byte not read yet.
     */
    public void invalidate(byte[] buffer) {
        Arrays.fill(buffer, (byte) 0xFF);
    }

    public void reset() {
        for (Resettable part : parts) {
            part.reset();
        }
        for (byte[] buffer : buffers) {
            invalidate(buffer);
        }
    }
}
