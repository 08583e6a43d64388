/*
 * Marker interface for ISO 15693 tag commands; it declares no methods.
 */
package nfc.commands;

public interface Iso15693Api {
}
