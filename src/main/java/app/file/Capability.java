/*
 * Marker interface with no members; implementing it adds no behavior.
 */
package app.file;

public interface Capability {
}
