/*
 * Playlist mode, saved and loaded by its name; MANUAL is the only value.
 */
package com.mivorio.dev128364.app353262;

enum PlaylistMode {
    MANUAL;
}
