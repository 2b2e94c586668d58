/*
 * Reacts to AudioCache broadcasts for one Podcast8300_Episode screen. The screen registers it in
 * onStart and unregisters it in onStop, so it only runs while that screen is started. Each branch
 * first checks that the broadcast names the episode's current file (getCurrentFile), so events for
 * other episodes are dropped. It then updates the status text, download bar and menu items through
 * the episode's methods. The download-finished branch can also start playback by sending a PLAY
 * intent to AudioService.
 */
package com.mivorio.dev128364.app353262;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast8300_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{

    /**
     * Screen whose views and state every branch updates; it is fixed for the receiver's lifetime.
     */
    final Podcast8300_Episode episode;

    public Podcast8300_Episode$AudioCacheServiceReceiver(Podcast8300_Episode episode)
    {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // LOADED is matched by cache file name, not by episode URI. Only a load of the same cache
        // file that the episode's onStop saves refreshes the menus.
        if("com.mivorio.dev128364.app353262.AudioCache.broadcast.LOADED".equals(action))
        {
            String fileName = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FILENAME");
            if(fileName != null && fileName.equals("Podcast8300_cache.dat"))
            {
                episode.updateMenuItems();
            }
        } else
        if("com.mivorio.dev128364.app353262.AudioCache.broadcast.DOWNLOADING".equals(action))
        {
            String currentFile = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");
            // Null or empty URIs are rejected before the comparison, so an episode with no item
            // (empty getCurrentFile) never matches.
            if(currentFile != null && currentFile.length() > 0 && currentFile.equals(episode.getCurrentFile()))
                episode.updateMenuItems();
        } else
        if("com.mivorio.dev128364.app353262.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev128364.app353262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
        {
            // DOWNLOADED and ALREADY_IN_CACHE are handled alike: either way the file is available,
            // so the download bar is hidden.
            String currentFile = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");
            if(currentFile != null && currentFile.length() > 0 && currentFile.equals(episode.getCurrentFile()))
            {
                episode.hideDownloadProgress();
                episode.updateMenuItems();
                // With AUTOPLAY set, PLAYING is recorded on screen and in the cache, where
                // updateCacheStatus also stores the service position when one is bound. The track
                // is then played with player type 2, the only type the episode's service receiver
                // treats as its own. Without AUTOPLAY the state becomes DOWNLOADED.
                if(intent.getBooleanExtra("com.mivorio.dev128364.app353262.extra.AUTOPLAY", false))
                {
                    Intent playIntent = new Intent("com.mivorio.dev128364.app353262.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
                    episode.setStatus(CacheStatus.PLAYING);
                    episode.updateCacheStatus(currentFile, CacheStatus.PLAYING);
                    playIntent.putExtra("com.mivorio.dev128364.app353262.extra.TRACK_INDEX", episode.currentTrack);
                    playIntent.putExtra("com.mivorio.dev128364.app353262.extra.PLAYER_TYPE", 2);
                    episode.startAudioService(playIntent);
                } else
                {
                    episode.setStatus(CacheStatus.DOWNLOADED);
                    episode.updateCacheStatus(currentFile, CacheStatus.DOWNLOADED);
                }
            }
        } else
        if("com.mivorio.dev128364.app353262.AudioCache.broadcast.DELETED".equals(action))
        {
            String currentFile = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");
            if(currentFile != null && currentFile.length() > 0 && currentFile.equals(episode.getCurrentFile()))
            {
                episode.setStatusText(context.getString(R.string.status_deleted));
                // The status line shows the deleted message first; ReceiverRunnable runs on the
                // episode's handler 4.5 seconds later.
                if(episode.handler != null)
                    episode.handler.postDelayed(new ReceiverRunnable(this), 4500L);
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        } else
        if("com.mivorio.dev128364.app353262.AudioCache.broadcast.CANCELLED".equals(action))
        {
            String currentFile = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");
            if(currentFile != null && currentFile.length() > 0 && currentFile.equals(episode.getCurrentFile()))
            {
                episode.setStatus(CacheStatus.CANCELLED);
                episode.updateMenuItems();
            }
        } else
        if("com.mivorio.dev128364.app353262.AudioCache.broadcast.ERROR".equals(action))
        {
            String currentFile = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");
            if(currentFile != null && currentFile.length() > 0 && currentFile.equals(episode.getCurrentFile()))
            {
                String errorMessage = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.ERROR_MESSAGE");
                // A non-empty error message replaces the status line; otherwise the generic ERROR
                // label is shown.
                if(errorMessage != null && errorMessage.length() > 0)
                    episode.setStatusText(context.getString(R.string.error_message, new Object[] {
                        errorMessage
                    }));
                else
                    episode.setStatus(CacheStatus.ERROR);
                episode.updateMenuItems();
            }
        } else
        if("com.mivorio.dev128364.app353262.AudioCache.broadcast.STATUS_CHANGE".equals(action))
        {
            // STATUS_CHANGE carries the URI in the FILE extra, unlike the FROM_URI extra read by
            // the other branches.
            String currentFile = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FILE");
            if(currentFile != null && currentFile.length() > 0 && currentFile.equals(episode.getCurrentFile()))
            {
                String statusName = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.STATUS");
                // The STATUS extra must be the exact name of a CacheStatus constant, since valueOf
                // throws on any other string.
                if(statusName != null)
                {
                    CacheStatus status = CacheStatus.valueOf(statusName);
                    episode.setStatus(status);
                    episode.updateMenuItems();
                }
            }
        }
    }
}
