/*
 * Classifies where an item's audio comes from and tells whether that source is a live stream or a
 * local file.
 */
package com.mivorio.dev128364.app353262;

/**
 * Where an item's audio comes from, named by the track-type strings of the playlist arrays.
 */
enum DataSource {
    /** A remote file, played by streaming or from its downloaded copy. */
    URI,
    /** A file on the device. */
    FILE,
    /** A file bundled under the playlist's asset folder. */
    ASSET,
    /** A live stream. */
    STREAM,
    /** A podcast feed, expanded into one item per episode. */
    FEED;

    /** The constant named by a track-type string, in any case; URI for an unknown one. */
    static DataSource fromString(String type) {
        try {
            // Trimming and upper-casing with Locale.US turn " stream " into STREAM. A null type
            // throws NullPointerException and an unknown name throws IllegalArgumentException, and
            // both are caught so they map to URI.
            return valueOf(type.trim().toUpperCase(java.util.Locale.US));
        } catch (RuntimeException e) {
            return URI;
        }
    }

    boolean isLiveStream() {
        return this == STREAM;
    }

    boolean isLocal() {
        return this == FILE || this == ASSET;
    }
}
