/*
 * Shows FileDownloader progress for the episode a Podcast8300_Episode screen displays. Only
 * broadcasts whose FROM_URI equals the episode's current file are used. Progress updates the
 * status text and the download bar, while cancel and error hide the bar and refresh the menu
 * items. Any other action passes through with no effect.
 */
package com.mivorio.dev128364.app353262;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast8300_Episode$FileDownloaderReceiver extends BroadcastReceiver
{

    final Podcast8300_Episode episode;

    public Podcast8300_Episode$FileDownloaderReceiver(Podcast8300_Episode episode)
    {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        String fromUri;
        if("com.mivorio.dev128364.app353262.FileDownloader.broadcast.PROGRESS".equals(action))
        {
            fromUri = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile()))
            {
                long progress = intent.getLongExtra("com.mivorio.dev128364.app353262.extra.PROGRESS_BYTES", 0L);
                long total = intent.getLongExtra("com.mivorio.dev128364.app353262.extra.TOTAL_BYTES", 0L);
                // Total is 0 when the extra is missing; then only the byte count so far is shown
                // and the bar keeps its last state.
                if(total > 0L)
                {
                    String status = TimeFormat.formatProgress(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize));
                    episode.setStatusText(status);
                    // Byte counts go through TimeFormat.toKilobytes before reaching the int-based
                    // bar.
                    episode.updateDownloadProgress(TimeFormat.toKilobytes(progress), TimeFormat.toKilobytes(total));
                } else
                {
                    String status = TimeFormat.formatProgress(context, progress, context.getString(R.string.downloading_x_bytesize));
                    episode.setStatusText(status);
                }
                // updateMenuItems invalidates the options menu only when some visibility actually
                // changes, so calling it on every progress broadcast does not redraw the menu each
                // time.
                episode.updateMenuItems();
            }
        } else
        if("com.mivorio.dev128364.app353262.FileDownloader.broadcast.CANCELLED".equals(action))
        {
            fromUri = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile()))
            {
                episode.setStatus(CacheStatus.CANCELLED);
                // The bar must be hidden here because updateDownloadProgress hides it only once
                // progress reaches the total, which a cancelled download does not report.
                episode.hideDownloadProgress();
                episode.updateMenuItems();
            }
        } else
        if("com.mivorio.dev128364.app353262.FileDownloader.broadcast.ERROR".equals(action))
        {
            fromUri = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile()))
            {
                String errorMessage = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.ERROR_MESSAGE");
                // Same message rule as the cache receiver's ERROR branch: a non-empty message is
                // shown, else the generic ERROR label.
                if(errorMessage != null && errorMessage.length() > 0)
                    episode.setStatusText(context.getString(R.string.error_message, new Object[] {
                        errorMessage
                    }));
                else
                    episode.setStatus(CacheStatus.ERROR);
                episode.hideDownloadProgress();
                episode.updateMenuItems();
            }
        }
    }
}
