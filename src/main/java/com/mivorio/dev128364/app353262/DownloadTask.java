/*
 * Per-download state held by FileDownloader: a cancel flag another thread can set, and a throttle
 * on the progress broadcasts sent back through the downloader.
 */
package com.mivorio.dev128364.app353262;

/**
 * Cancel flag and progress reporting for the one download FileDownloader is running.
 */
final class DownloadTask {

    private final FileDownloader downloader;
    private final String fromUri;
    volatile boolean cancelled;
    private long lastReport;

    DownloadTask(FileDownloader downloader, String fromUri) {
        this.downloader = downloader;
        this.fromUri = fromUri;
    }

    /**
     * Sends a PROGRESS broadcast at most every half second, and always at the end. A total of 0
     * means the length is unknown.
     */
    void onProgress(long done, long total) {
        long now = System.currentTimeMillis();
        // lastReport starts at 0, so the first call always sends; a total of 0 never forces a
        // send.
        if (now - lastReport >= 500 || (total > 0 && done >= total)) {
            lastReport = now;
            downloader.sendProgressBroadcast(fromUri, done, total);
        }
    }
}
