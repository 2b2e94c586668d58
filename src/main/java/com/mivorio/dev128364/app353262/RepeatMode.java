/*
 * Three repeat settings; their declaration order fixes each constant's ordinal.
 */
package com.mivorio.dev128364.app353262;

enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS;
}
