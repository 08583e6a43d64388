package nfc.tag.core;

/**
 * A part that caches tag data; reset() marks the cache stale so the next access rereads the tag.
 */
public interface Resettable {
    void reset();
}
