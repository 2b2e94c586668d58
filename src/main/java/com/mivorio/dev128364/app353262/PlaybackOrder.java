/*
 * Track order for Playlist.next; SHUFFLE picks a random other track each time.
 */
package com.mivorio.dev128364.app353262;

enum PlaybackOrder {
    SEQUENTIAL,
    SHUFFLE;
}
