package nfc.tag.core;

/**
 * Marker interface without members.
 */
public interface Interruptible {
}
