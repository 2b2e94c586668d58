/*
 * AudioService passes MANUAL for NEXT and COMPLETED when a track ends.
 */
package com.mivorio.dev128364.app353262;

/** Why a playlist moves to another track: a user request, or the end of the current one. */
enum AdvanceReason {
    MANUAL,
    COMPLETED;
}
