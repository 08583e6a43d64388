package nfc.commands;

/**
 * Marker interface without members.
 */
public interface Sessioned {
}
