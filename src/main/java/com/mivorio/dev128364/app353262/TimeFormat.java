/*
 * Static, stateless helpers that turn milliseconds, seconds and byte counts into display strings
 * or small ints.
 */
package com.mivorio.dev128364.app353262;

import android.content.Context;
import android.text.format.Formatter;

/**
 * Formats play positions, durations and download progress for display.
 */
public final class TimeFormat {

    private TimeFormat() {
    }

    /** Milliseconds as "m:ss", or "h:mm:ss" from one hour on. */
    public static String formatTime(int ms) {
        // Integer division truncates: 59999 ms shows as "0:59".
        return formatDuration(ms / 1000);
    }

    /** Seconds as "m:ss", or "h:mm:ss" from one hour on. */
    public static String formatDuration(int seconds) {
        // Negative input is clamped, so it shows as "0:00".
        if (seconds < 0)
            seconds = 0;
        int h = seconds / 3600;
        // For 3725 s: h is 1, m is 2 and s is 5, giving "1:02:05". Below an hour minutes are not
        // padded, so 125 s gives "2:05".
        int m = (seconds / 60) % 60;
        int s = seconds % 60;
        if (h > 0)
            return String.format("%d:%02d:%02d", h, m, s);
        return String.format("%d:%02d", m, s);
    }

    /** Whole percent of total that position is; 0 when total is unknown. */
    public static int formatPercent(int position, int total) {
        if (total <= 0)
            return 0;
        // Long arithmetic keeps position * 100 from overflowing int: 30000000 of 60000000 gives
        // 50. A position past the total gives more than 100.
        return (int) (position * 100L / total);
    }

    /** format takes the downloaded and the total size, in that order. */
    public static String formatProgress(Context context, long done, long total, String format) {
        return String.format(format, Formatter.formatFileSize(context, done), Formatter.formatFileSize(context, total));
    }

    /** format takes the downloaded size; used while the total is unknown. */
    public static String formatProgress(Context context, long done, String format) {
        return String.format(format, Formatter.formatFileSize(context, done));
    }

    /** Bytes in whole kilobytes, small enough for a ProgressBar's int range. */
    public static int toKilobytes(long bytes) {
        // Truncates, so 1535 bytes gives 1.
        return (int) (bytes / 1024);
    }
}
