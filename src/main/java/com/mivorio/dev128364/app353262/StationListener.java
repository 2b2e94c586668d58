/*
 * Single callback for a finished tag read; after a failed read it receives Station.empty().
 */
package com.mivorio.dev128364.app353262;

/**
 * Receives the tags read by MetadataTask or StreamLoadTask, on the main thread.
 */
public interface StationListener {
    void onMetadataLoaded(Station station);
}
