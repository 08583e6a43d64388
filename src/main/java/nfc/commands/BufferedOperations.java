/*
 * Marker interface with no members, implemented by BufferedVicinityProtocol.
 */
package nfc.commands;

public interface BufferedOperations {
}
