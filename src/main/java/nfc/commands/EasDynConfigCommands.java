/*
 * Member-less interface that EasDynConfigProtocol implements alongside its ExtendedProtocol base.
 */
package nfc.commands;

public interface EasDynConfigCommands {
}
