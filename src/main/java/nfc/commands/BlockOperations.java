package nfc.commands;

/**
 * Marker interface for block access.
 */
public interface BlockOperations {


}
