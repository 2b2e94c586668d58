/*
 * Single callback per finished read; a failed read delivers StreamSource.empty().
 */
package com.mivorio.dev128364.app353262;

/**
 * Receives the stream server status read by TextLoadTask, on the main thread.
 */
public interface StreamSourceListener {
    void onStreamResolved(StreamSource source);
}
