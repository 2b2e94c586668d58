/*
 * Turns audio-cache broadcasts into updates of the episode screen it was built with. onReceive
 * dispatches on the intent action. Except for LOADED, which is keyed on a cache file name, each
 * branch first checks that the broadcast's URI extra equals the episode's current URL, so
 * broadcasts about other tracks change nothing. Depending on the action it refreshes the download
 * menu items, hides the download progress bar, sets the status text, writes the new state back to
 * the cache service, or starts playback through the audio service. It reads and writes the
 * activity's fields directly; the activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev128364.app353262;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast8299_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Activity that every branch reads and changes, set once by the constructor.
     */
    final Podcast8299_Episode episode;
    public Podcast8299_Episode$AudioCacheServiceReceiver(Podcast8299_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String filename;
        // LOADED names a cache file rather than a track. Only the file that the episode's onStop
        // saves to causes a menu refresh.
        if ("com.mivorio.dev128364.app353262.AudioCache.broadcast.LOADED".equals(action)) {
            String cacheFileName = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FILENAME");
            if (cacheFileName != null) {
                if (cacheFileName.equals("Podcast8299_cache.dat")) {
                    episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev128364.app353262.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            filename = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");
            // Null and empty URIs are rejected before the comparison because getCurrentUrl returns
            // an empty string when no track is shown. Without the length check, an empty extra
            // would match that case.
            if ((filename != null) && (filename.length() > 0) && (filename.equals(episode.getCurrentUrl()))) {
                episode.updateMenuItems();
            }
        } else if (("com.mivorio.dev128364.app353262.AudioCache.broadcast.DOWNLOADED".equals(action))
                || ("com.mivorio.dev128364.app353262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))) {
            filename = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");
            if ((filename != null) && (filename.length() > 0) && (filename.equals(episode.getCurrentUrl()))) {
                // The bar is looked up on the activity the first time any receiver needs it and
                // kept there. If the layout has no such view it stays null and hiding is skipped.
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = ((ProgressBar) episode.findViewById(R.id.download_progress));
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.updateMenuItems();
                // The download-and-play paths send AUTOPLAY true and plain downloads send false. A
                // missing extra counts as false, so the track is only marked DOWNLOADED.
                if (intent.getBooleanExtra("com.mivorio.dev128364.app353262.extra.AUTOPLAY", false)) {
                    Intent serviceIntent = new Intent("com.mivorio.dev128364.app353262.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
                    episode.setPlaybackStatus(CacheStatus.PLAYING);
                    // The state is written back only while both the cache service and a playlist
                    // are present.
                    if ((filename != null) && (episode.cacheService != null) && (episode.playlist != null)) {
                        // -1 stands for "no position known". It stays -1 while the audio service
                        // is unbound, and then setState records the state without a position.
                        int position = -1;
                        if (episode.audioService != null) {
                            position = episode.audioService.getPosition();
                        }
                        // With a known position, for example 73000 from the audio service,
                        // setStateWithValue stores that number together with PLAYING for this URL.
                        if (position != -1) {
                            episode.cacheService.setStateWithValue(filename, position, CacheStatus.PLAYING);
                        } else {
                            episode.cacheService.setState(filename, CacheStatus.PLAYING);
                        }
                    }
                    // The PLAY intent names the shown track and player type 2, the only type whose
                    // state broadcasts AudioServiceReceiver applies.
                    serviceIntent.putExtra("com.mivorio.dev128364.app353262.extra.TRACK_INDEX", episode.currentTrack);
                    serviceIntent.putExtra("com.mivorio.dev128364.app353262.extra.PLAYER_TYPE", 2);
                    // startAudioService binds with this same intent when the service is not yet
                    // bound. Otherwise it refreshes the seek bar right away.
                    episode.startAudioService(serviceIntent);
                } else {
                    episode.setPlaybackStatus(CacheStatus.DOWNLOADED);
                    if ((filename != null) && (episode.cacheService != null) && (episode.playlist != null)) {
                        int position = -1;
                        if (episode.audioService != null) {
                            position = episode.audioService.getPosition();
                        }
                        if (position != -1) {
                            episode.cacheService.setStateWithValue(filename, position, CacheStatus.DOWNLOADED);
                        } else {
                            episode.cacheService.setState(filename, CacheStatus.DOWNLOADED);
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev128364.app353262.AudioCache.broadcast.DELETED".equals(action)) {
            filename = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");
            if ((filename != null) && (filename.length() > 0) && (filename.equals(episode.getCurrentUrl()))) {
                // The deleted text is shown now. The runnable posted below gets this receiver and
                // runs 4500 ms later on the activity's handler.
                episode.setStatusText(context.getString(R.string.status_deleted));
                if (episode.handler != null) {
                    episode.handler.postDelayed(new ReceiverUpdateRunnable(this), 4500L);
                }
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev128364.app353262.AudioCache.broadcast.CANCELLED".equals(action)) {
            filename = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");
            if ((filename != null) && (filename.length() > 0) && (filename.equals(episode.getCurrentUrl()))) {
                episode.setPlaybackStatus(CacheStatus.CANCELLED);
                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev128364.app353262.AudioCache.broadcast.ERROR".equals(action)) {
            filename = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");
            if ((filename != null) && (filename.length() > 0) && (filename.equals(episode.getCurrentUrl()))) {
                String reason = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.ERROR_MESSAGE");
                if ((reason != null) && (reason.length() > 0)) {
                    // A non-empty reason is formatted into the error string. Without one, the
                    // generic ERROR label from setPlaybackStatus is shown instead.
                    episode.setStatusText(context.getString(R.string.error_message, new Object[]{reason}));
                } else {
                    episode.setPlaybackStatus(CacheStatus.ERROR);
                }
                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev128364.app353262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // This action carries the track URL in the FILE extra, not in FROM_URI like the other
            // cache actions.
            filename = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FILE");
            if ((filename != null) && (filename.length() > 0) && (filename.equals(episode.getCurrentUrl()))) {
                String statusName = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.STATUS");
                if (statusName != null) {
                    // The STATUS extra must be the exact name of a CacheStatus constant, because
                    // valueOf throws IllegalArgumentException for any other string.
                    CacheStatus currentStatus = CacheStatus.valueOf(statusName);
                    episode.setPlaybackStatus(currentStatus);
                    episode.updateMenuItems();
                }
            }
        }
    }
}
