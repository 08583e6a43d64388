/*
 * Empty marker interface with no members.
 */
package tag.memory;

public interface TagMarker {

}
