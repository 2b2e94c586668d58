/*
 * Reflects file-downloader broadcasts for the shown track on the episode screen. PROGRESS writes a
 * byte count into the status text and drives the download progress bar, while CANCELLED and ERROR
 * set the status and hide the bar. Each branch ignores broadcasts whose FROM_URI is missing, empty
 * or different from the episode's current URL, and ends by refreshing the download-related menu
 * items through updateMenuItems.
 */
package com.mivorio.dev128364.app353262;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast8299_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    /**
     * Activity whose status text, progress bar and menu items are updated, set once by the
     * constructor.
     */
    final Podcast8299_Episode episode;
    public Podcast8299_Episode$FileDownloaderReceiver(Podcast8299_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev128364.app353262.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String url = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");
            // Requiring a non-empty URL matters because getCurrentUrl is empty when no track is
            // shown.
            if ((url != null) && (url.length() > 0) && (url.equals(episode.getCurrentUrl()))) {
                long progressBytes = intent.getLongExtra("com.mivorio.dev128364.app353262.extra.PROGRESS_BYTES", 0L);
                long totalBytes = intent.getLongExtra("com.mivorio.dev128364.app353262.extra.TOTAL_BYTES", 0L);
                // With a known total the text reads "x of y". A total of 0, from a missing extra
                // or an unknown length, switches to the single-count text and leaves the bar
                // untouched.
                if (totalBytes > 0L) {
                    episode.setStatusText(TimeFormat.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));

                        // A ProgressBar takes int values, so the long byte counts are converted
                        // with toKilobytes before they are set as progress and max.
                        int progress = TimeFormat.toKilobytes(progressBytes);
                        int max = TimeFormat.toKilobytes(totalBytes);
                        // The bar reference is cached on the activity by whichever receiver first
                        // needs it.
                        if (episode.downloadProgress == null) {
                            this.episode.downloadProgress = ((ProgressBar) this.episode.findViewById(R.id.download_progress));
                        }
                        if (this.episode.downloadProgress != null) {
                            this.episode.downloadProgress.setMax(max);
                            this.episode.downloadProgress.setProgress(progress);
                            // The bar hides itself once progress reaches max, for example 500 of
                            // 500. A completed transfer therefore leaves no bar even without
                            // another broadcast.
                            this.episode.downloadProgress.setVisibility((progress < max) ? View.VISIBLE : View.GONE);
                        }
                } else {
                    this.episode.setStatusText(TimeFormat.formatProgress(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
                }
                // Runs on every progress tick so the cancel and download items follow the cache
                // state while bytes arrive.
                this.episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev128364.app353262.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");
            if ((filename != null) && (filename.length() > 0) && (filename.equals(episode.getCurrentUrl()))) {
                // The CANCELLED label replaces the byte count, and the bar is hidden because no
                // more progress will come for this URL.
                episode.setPlaybackStatus(CacheStatus.CANCELLED);
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = ((ProgressBar) episode.findViewById(R.id.download_progress));
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev128364.app353262.FileDownloader.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");
            if ((filename != null) && (filename.length() > 0) && (filename.equals(episode.getCurrentUrl()))) {
                String reason = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.ERROR_MESSAGE");
                if ((reason != null) && (reason.length() > 0)) {
                    // A non-empty reason is formatted into the error string; without one the
                    // generic ERROR label is shown.
                    episode.setStatusText(context.getString(R.string.error_message, new Object[]{reason}));
                } else {
                    episode.setPlaybackStatus(CacheStatus.ERROR);
                }
                // Hidden on error as on cancel, so a partly filled bar does not stay on screen.
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = ((ProgressBar) episode.findViewById(R.id.download_progress));
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.updateMenuItems();
            }
        }
    }
}
