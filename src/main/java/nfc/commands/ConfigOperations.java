/*
 * Empty interface in the commands package; it declares no members.
 */
package nfc.commands;

public interface ConfigOperations {
}
