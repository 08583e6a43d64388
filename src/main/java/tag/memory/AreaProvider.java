/*
 * Empty marker interface implemented by MultiAreaTag and SectorTag.
 */
package tag.memory;

public interface AreaProvider {

}
