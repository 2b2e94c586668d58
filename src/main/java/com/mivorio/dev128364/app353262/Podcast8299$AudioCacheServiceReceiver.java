/*
 * Turns the cache service's broadcasts into updates on the list activity it was built with. Status
 * changes redraw the list. A LOADED broadcast for the activity's cache file starts a
 * CacheRefreshTask. DELETED and ERROR broadcasts show a toast, and DOWNLOADED or ALREADY_IN_CACHE
 * broadcasts can start playback. The activity registers it in onStart and unregisters it in
 * onStop, and it reads and writes the activity's playlist, audioService and cacheLoadTask fields
 * directly.
 */
package com.mivorio.dev128364.app353262;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast8299$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose list, playlist and services every branch reads; the constructor sets it once.
     */
    final Podcast8299 activity;

    public Podcast8299$AudioCacheServiceReceiver(Podcast8299 podcast8299) {
        super();
        activity = podcast8299;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev128364.app353262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // Redraws the rows so they show the new cache state. The adapter is null until the
            // activity has set one.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        } else if (!"com.mivorio.dev128364.app353262.AudioCache.broadcast.DOWNLOADED".equals(action)
                && !"com.mivorio.dev128364.app353262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // A DELETED uri is reported only when it belongs to this playlist.
            if ("com.mivorio.dev128364.app353262.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && activity.playlist != null && activity.playlist.indexOfUri(uri) != -1)
                    Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
            } else if ("com.mivorio.dev128364.app353262.AudioCache.broadcast.LOADED".equals(action)) {
                // LOADED is matched by file name, so loads of any other cache file are ignored
                // here.
                String fileName = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FILENAME");
                if (fileName != null && fileName.equals("Podcast8299_cache.dat")) {
                    // A new task replaces the field on each matching broadcast, and onStop cancels
                    // whichever task the field holds before clearing it.
                    activity.cacheLoadTask = new CacheRefreshTask(activity);
                    if (activity.cacheLoadTask != null)
                        activity.cacheLoadTask.execute();
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            } else if (!"com.mivorio.dev128364.app353262.AudioCache.broadcast.CANCELLED".equals(action)
                    && "com.mivorio.dev128364.app353262.AudioCache.broadcast.ERROR".equals(action)) {
                // Only ERROR reaches this branch; CANCELLED and any other action fall through and
                // do nothing. An empty message gives no toast.
                String message = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.ERROR_MESSAGE");
                if (message != null && message.length() > 0)
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        } else {
            // This branch handles DOWNLOADED and ALREADY_IN_CACHE. Playback starts only when the
            // uri is in the activity's playlist and the broadcast carries AUTOPLAY true.
            String uri = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");
            if (uri != null && uri.length() > 0) {
                int trackIndex = -1;
                if (activity.playlist != null)
                    trackIndex = activity.playlist.indexOfUri(uri);
                if (trackIndex != -1 && intent.getBooleanExtra("com.mivorio.dev128364.app353262.extra.AUTOPLAY", false)) {
                    // When the service is bound, it gets this playlist first, so the TRACK_INDEX
                    // sent below refers to the same list.
                    if (activity.audioService != null) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.syncPlaylist();
                        activity.audioService.setActive(true);
                    }
                    // The PLAY intent goes out even if the service is not bound yet;
                    // startAudioService then binds it unless a bind is already in place or
                    // pending.
                    Intent playIntent = new Intent("com.mivorio.dev128364.app353262.audio.action.PLAY", null, activity, AudioService.class);
                    playIntent.putExtra("com.mivorio.dev128364.app353262.extra.TRACK_INDEX", trackIndex);
                    // Uses the same PLAYER_TYPE value that startAudioService and the on-screen
                    // play button send.
                    playIntent.putExtra("com.mivorio.dev128364.app353262.extra.PLAYER_TYPE", 2);
                    activity.startService(playIntent);
                    activity.startAudioService();
                }
            }
        }
    }
}
