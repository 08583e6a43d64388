/*
 * Marker interface for the extended file command set; it declares no methods.
 */
package nfc.commands;

public interface ExtendedFileApi {
}
