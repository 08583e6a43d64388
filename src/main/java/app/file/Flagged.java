package app.file;

/**
 * Marker interface without members.
 */
public interface Flagged {
}
