/*
 * Chosen per playlist through PlaylistBuilder.setPlayMode; STREAM is the builder's default.
 */
package com.mivorio.dev128364.app353262;

/** How an episode is played: streamed, or downloaded to the cache first. */
enum PlayMode {
    STREAM,
    DOWNLOAD;
}
