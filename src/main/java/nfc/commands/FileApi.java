/*
 * Marker interface for the file command set; it declares no methods.
 */
package nfc.commands;

public interface FileApi {
}
