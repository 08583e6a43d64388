/*
 * Member-less interface that VicinityProtocol implements; it declares no methods.
 */
package nfc.commands;

public interface VicinityCommands {
}
