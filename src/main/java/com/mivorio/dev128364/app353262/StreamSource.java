/*
 * Immutable snapshot of the stream server's counters and its current song title. A single EMPTY
 * instance stands for a failed read, so callers compare with ==. Its status of 0 also makes it
 * report offline.
 */
package com.mivorio.dev128364.app353262;

/**
 * Status of a live-stream server: the seven fields of its status page (current listeners,
 * status, peak listeners, max listeners, unique listeners, bitrate, song title).
 */
public final class StreamSource {

    private static final StreamSource EMPTY = new StreamSource(0, 0, 0, 0, 0, 0, "");

    final int currentListeners;
    final int status;
    final int peakListeners;
    final int maxListeners;
    final int uniqueListeners;
    final int bitrate;
    final String songTitle;

    StreamSource(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        // A null title becomes empty, so getSongTitle never returns null.
        this.songTitle = songTitle != null ? songTitle : "";
    }

    /**
     * The shared result of a failed read, compared by reference.
     */
    public static StreamSource empty() {
        return EMPTY;
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    /**
     * 0 when the stream is down, otherwise online.
     */
    public int getStatus() {
        return status;
    }

    /**
     * Any non-zero status counts as online, including negative values.
     */
    public boolean isOffline() {
        return status == 0;
    }

    public int getPeakListeners() {
        return peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    public int getUniqueListeners() {
        return uniqueListeners;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getSongTitle() {
        return songTitle;
    }

    /**
     * The song title, used as the now-playing id.
     */
    public String getMediaId() {
        // Returns the same value as getSongTitle, so two sources with the same title share an id.
        return songTitle;
    }
}
