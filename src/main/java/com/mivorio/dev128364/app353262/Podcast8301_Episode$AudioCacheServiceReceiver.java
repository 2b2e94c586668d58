/*
 * Turns audio-cache broadcasts into updates on the episode screen it was built with. Each branch
 * is chosen by the intent action. Every branch except LOADED acts only when the broadcast's URI
 * extra equals the episode's current track URI, so events about other tracks are dropped. LOADED
 * refreshes the menus once the named cache file is loaded. DELETED, CANCELLED, ERROR and
 * STATUS_CHANGE rewrite the status line and the menus. DOWNLOADED and ALREADY_IN_CACHE share the
 * last branch, which hides the download bar and then either starts playback through the audio
 * service or records the track as downloaded.
 */
package com.mivorio.dev128364.app353262;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast8301_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The screen whose status text, menus and playback this receiver drives; it is held for the
     * receiver's whole life.
     */
    final Podcast8301_Episode episode;

    public Podcast8301_Episode$AudioCacheServiceReceiver(Podcast8301_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // LOADED carries a file name, not a track URI. Only a load of the same cache file that the
        // episode's onStop saves causes a menu refresh.
        if("com.mivorio.dev128364.app353262.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FILENAME");
            if(filename != null && filename.equals("Podcast8301_cache.dat")) {
                this.episode.updateMenuItems();
            }
        } else if("com.mivorio.dev128364.app353262.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && uri.equals(this.episode.getCurrentUri())) {
                this.episode.updateMenuItems();
            }
        } else if(!"com.mivorio.dev128364.app353262.AudioCache.broadcast.DOWNLOADED".equals(action) && !"com.mivorio.dev128364.app353262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String uri;
            if("com.mivorio.dev128364.app353262.AudioCache.broadcast.DELETED".equals(action)) {
                uri = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");
                if(uri != null && uri.length() > 0 && uri.equals(this.episode.getCurrentUri())) {
                    this.episode.showStatusText(context.getString(R.string.status_deleted));
                    if(this.episode.handler != null) {
                        // Schedules a runnable built from this receiver 4500 ms later on the
                        // episode's handler, so the deleted text stays on the status line until it
                        // runs.
                        this.episode.handler.postDelayed(new CacheReceiverRunnable(this), 4500L);
                    }

                    Toast.makeText(this.episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            } else if("com.mivorio.dev128364.app353262.AudioCache.broadcast.CANCELLED".equals(action)) {
                uri = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");
                if(uri != null && uri.length() > 0 && uri.equals(this.episode.getCurrentUri())) {
                    this.episode.showStatus(CacheStatus.CANCELLED);
                    this.episode.updateMenuItems();
                }
            } else if("com.mivorio.dev128364.app353262.AudioCache.broadcast.ERROR".equals(action)) {
                uri = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");
                if(uri != null && uri.length() > 0 && uri.equals(this.episode.getCurrentUri())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.ERROR_MESSAGE");
                    if(errorMessage != null && errorMessage.length() > 0) {
                        // A non-empty message is put into the error_message format in place of the
                        // generic label. A null or empty message falls back to the
                        // CacheStatus.ERROR label.
                        this.episode.showStatusText(context.getString(R.string.error_message, new Object[]{errorMessage}));
                    } else {
                        this.episode.showStatus(CacheStatus.ERROR);
                    }

                    this.episode.updateMenuItems();
                }
            } else if("com.mivorio.dev128364.app353262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // STATUS_CHANGE names its track in the FILE extra instead of FROM_URI.
                uri = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FILE");
                if(uri != null && uri.length() > 0 && uri.equals(this.episode.getCurrentUri())) {
                    String statusName = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.STATUS");
                    if(statusName != null) {
                        // valueOf throws IllegalArgumentException when the name matches no
                        // CacheStatus constant, so the sender must pass an exact enum name.
                        CacheStatus status = CacheStatus.valueOf(statusName);
                        this.episode.showStatus(status);
                        this.episode.updateMenuItems();
                    }
                }
            }
        } else {
            // Reached only for DOWNLOADED and ALREADY_IN_CACHE.
            String uri = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && uri.equals(this.episode.getCurrentUri())) {
                this.episode.hideDownloadProgress();
                this.episode.updateMenuItems();
                boolean autoplay = intent.getBooleanExtra("com.mivorio.dev128364.app353262.extra.AUTOPLAY", false);
                if(autoplay) {
                    // With AUTOPLAY set, PLAYING is written to both the view and the cache before
                    // the play intent is started and bound. The intent carries the episode's
                    // current track index and player type 2, the same type the episode's own play
                    // intents use.
                    Intent playIntent = new Intent("com.mivorio.dev128364.app353262.audio.action.PLAY", null, this.episode.getApplicationContext(), AudioService.class);
                    this.episode.showStatus(CacheStatus.PLAYING);
                    this.episode.setCacheStatus(uri, CacheStatus.PLAYING);
                    playIntent.putExtra("com.mivorio.dev128364.app353262.extra.TRACK_INDEX", this.episode.currentTrack);
                    playIntent.putExtra("com.mivorio.dev128364.app353262.extra.PLAYER_TYPE", 2);
                    this.episode.startAndBind(playIntent);
                } else {
                    // Without autoplay the cache records DOWNLOADED. setCacheStatus stores the
                    // service's playback position with it when a position is available.
                    this.episode.showStatus(CacheStatus.DOWNLOADED);
                    this.episode.setCacheStatus(uri, CacheStatus.DOWNLOADED);
                }
            }
        }

    }
}
