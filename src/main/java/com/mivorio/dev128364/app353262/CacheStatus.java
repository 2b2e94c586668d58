/*
 * Lists the states of a cache entry, each tied to a string resource used as its label.
 */
package com.mivorio.dev128364.app353262;

import android.content.Context;

/**
 * State of one cache entry. The constant names travel in the STATUS_CHANGE broadcast.
 */
public enum CacheStatus {
    NONE(0), READY(0), QUEUED(R.string.status_queued), DOWNLOADING(R.string.status_downloading),
    DOWNLOADED(R.string.status_downloaded), STREAMING(R.string.status_streaming), PLAYING(R.string.status_playing),
    PAUSED(R.string.status_paused), STOPPED(R.string.status_stopped), CANCELLED(R.string.status_cancelled),
    ERROR(R.string.status_error);

    /**
     * Zero is the no-label marker, so getLabel returns an empty string without touching resources
     * for NONE and READY.
     */
    private final int labelId;

    CacheStatus(int labelId) {
        this.labelId = labelId;
    }

    /**
     * NONE and READY have no label.
     */
    public String getLabel(Context context) {
        return labelId != 0 ? context.getString(labelId) : "";
    }
}
