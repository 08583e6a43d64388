/*
 * Member-less interface implemented by ExtendedProtocol; it declares no methods.
 */
package nfc.commands;

public interface ExtendedCommands {
}
