/*
 * Marker interface for Type 2 tag commands; it declares no methods.
 */
package nfc.commands;

public interface Type2Api {
}
