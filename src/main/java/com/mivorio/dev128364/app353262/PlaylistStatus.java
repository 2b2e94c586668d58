/*
 * States for loading, expanding and saving a playlist; because names are stored, renaming a
 * constant breaks stored values.
 */
package com.mivorio.dev128364.app353262;

/** Status of a PlaylistManager; its name is kept in SharedPreferences. */
enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING;
}
