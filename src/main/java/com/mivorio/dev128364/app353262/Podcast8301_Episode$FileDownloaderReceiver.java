/*
 * Shows the file downloader's progress, cancel and error broadcasts on the episode screen. It acts
 * only when FROM_URI equals the current track URI. Progress updates the status text and the
 * download bar, cancel and error set a status and hide the bar, and every handled event refreshes
 * the download-related menu items. The episode's filter also lets DOWNLOADED through, but no
 * branch here matches it, so it is ignored.
 */
package com.mivorio.dev128364.app353262;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast8301_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    final Podcast8301_Episode episode;

    public Podcast8301_Episode$FileDownloaderReceiver(Podcast8301_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.mivorio.dev128364.app353262.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && uri.equals(this.episode.getCurrentUri())) {
                long bytesDownloaded = intent.getLongExtra("com.mivorio.dev128364.app353262.extra.PROGRESS_BYTES", 0L);
                long totalBytes = intent.getLongExtra("com.mivorio.dev128364.app353262.extra.TOTAL_BYTES", 0L);
                // A total of 0 means the size is not known. Only the downloaded byte count is
                // shown, and the progress bar is left as it is.
                if(totalBytes > 0L) {
                    this.episode.showStatusText(TimeFormat.formatProgress(context, bytesDownloaded, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
                    // Both values go through TimeFormat.toKilobytes before reaching the int-based
                    // progress bar, which hides itself once the value reaches the max.
                    this.episode.updateDownloadProgress(TimeFormat.toKilobytes(bytesDownloaded), TimeFormat.toKilobytes(totalBytes));
                } else {
                    this.episode.showStatusText(TimeFormat.formatProgress(context, bytesDownloaded, context.getString(R.string.downloading_x_bytesize)));
                }

                this.episode.updateMenuItems();
            }
        } else if("com.mivorio.dev128364.app353262.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && uri.equals(this.episode.getCurrentUri())) {
                this.episode.showStatus(CacheStatus.CANCELLED);
                this.episode.hideDownloadProgress();
                this.episode.updateMenuItems();
            }
        } else if("com.mivorio.dev128364.app353262.FileDownloader.broadcast.ERROR".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && uri.equals(this.episode.getCurrentUri())) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.ERROR_MESSAGE");
                // Same fallback as the cache receiver: a null or empty message shows the generic
                // ERROR label.
                if(errorMessage != null && errorMessage.length() > 0) {
                    this.episode.showStatusText(context.getString(R.string.error_message, new Object[]{errorMessage}));
                } else {
                    this.episode.showStatus(CacheStatus.ERROR);
                }

                this.episode.hideDownloadProgress();
                this.episode.updateMenuItems();
            }
        }

    }
}
