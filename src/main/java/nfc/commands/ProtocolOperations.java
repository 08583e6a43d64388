/*
 * Empty protocol interface declaring no methods; DefaultProtocol implements it.
 */
package nfc.commands;

public interface ProtocolOperations {}
