/*
 * Mutable builder for CacheItem whose copy constructor takes all four fields from an existing
 * item, so one can be changed before build hands the builder to CacheItem's constructor.
 */
package com.mivorio.dev128364.app353262;

/**
 * Helper class for building CacheItem objects.
 * @see CacheItem
*/
public final class CacheItemBuilder {

    CacheStatus status;
    int position;
    boolean downloaded;
    /**
     * The path starts as an empty string, not null.
     */
    String path = "";

    public CacheItemBuilder() {

    }

    public CacheItemBuilder(final CacheItem other) {
        position = other.position;
        status = other.status;
        downloaded = other.downloaded;
        path = other.path;
    }

    public final CacheItem build() {
        return new CacheItem(this);
    }
}
