/*
 * Keeps the episode screen's play/pause buttons, seek bar, time labels and status text in step
 * with broadcasts from the audio service. STATE_CHANGED applies the player state only when it
 * concerns the shown track; otherwise it resets the screen to stopped. POSITION_CHANGED moves the
 * seek bar and stores the position per URL in the cache service. TRACK_CHANGED switches the shown
 * track, and ERROR sets the error status while the service is bound. It works directly on the
 * fields of the episode activity that registers it in onStart.
 */
package com.mivorio.dev128364.app353262;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast8299_Episode$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose UI and service references the branches update, set once by the constructor.
     */
    final Podcast8299_Episode episode;
    public Podcast8299_Episode$AudioServiceReceiver(Podcast8299_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev128364.app353262.broadcast.STATE_CHANGED".equals(action)) {
            String stateName = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.STATE");
            // A missing extra gives 0, which fails the player-type test below, so such a broadcast
            // resets the screen.
            int playerType = intent.getIntExtra("com.mivorio.dev128364.app353262.extra.PLAYER_TYPE", 0);
            AudioItem item = (AudioItem) intent.getParcelableExtra("com.mivorio.dev128364.app353262.extra.CURRENT_ITEM");
            // Only broadcasts from player type 2 are applied, and only when the playlist's current
            // index equals the shown track and the item matches the playlist's current item.
            // Anything else resets the screen to stopped.
            if ((playerType != 2) || (episode.playlist == null) || (item == null) || (episode.playlist.getCurrentIndex() != episode.currentTrack) || (!item.matches(episode.playlist.getCurrentItem()))) {
                episode.resetProgress();
                episode.setPlayingUi(false);
                episode.showTimeDisplay();
            } else {
                // stateName must name a PlayerState constant. valueOf throws for null or for any
                // other string.
                PlayerState state = PlayerState.valueOf(stateName);
                episode.setPlayingUi(state == PlayerState.Playing);
                if (state == PlayerState.Playing) {
                    episode.refreshSeekBar();
                    episode.showTimeDisplay();
                    // resolveStatus keeps a state the cache already holds for this URL, such as
                    // STREAMING or DOWNLOADED. It falls back to PLAYING only when that state is
                    // NONE.
                    episode.setPlaybackStatus(episode.resolveStatus(episode.getCurrentUrl(), CacheStatus.PLAYING));
                } else if (state == PlayerState.Paused) {
                    // Paused starts the blink ticker on the time display instead of showing a
                    // steady time.
                    episode.showPausedState();
                    episode.setPlaybackStatus(CacheStatus.PAUSED);
                } else if (state == PlayerState.Stopped) {
                    episode.resetProgress();
                    episode.showTimeDisplay();
                    episode.setPlaybackStatus(episode.resolveStatus(episode.getCurrentUrl(), CacheStatus.STOPPED));
                } else if (state == PlayerState.Preparing) {
                    episode.showTimeDisplay();
                    if (episode.playlist != null) {
                        AudioItem trackItem = episode.playlist.getItem(episode.currentTrack);
                        // Buffering is shown only for downloadable items that are not locked in
                        // the cache. An unbound cache service counts as not locked.
                        if ((trackItem != null) && (trackItem.isDownloadable()) && ((episode.cacheService == null) || (!episode.cacheService.isLocked(trackItem.getUri())))) {
                            episode.setStatusText(episode.getString(R.string.buffering));
                        }
                    }
                }
                // updateGotoMenu shows the go-to-current item only when the service plays a
                // different track of this playlist than the one shown.
                if (PlayerState.valueOf(stateName) == PlayerState.Playing) {
                    episode.updateGotoMenu();
                }
            }
        } else if ("com.mivorio.dev128364.app353262.broadcast.POSITION_CHANGED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FILE");
            // isCurrentUrl rejects null and empty values, so a broadcast without FILE is ignored.
            if (episode.isCurrentUrl(filename)) {
                int seekPosition = intent.getIntExtra("com.mivorio.dev128364.app353262.extra.SEEK_POSITION", 0);
                if (episode.getSeekBar() != null) {
                    // The field is used here because getSeekBar has just looked it up and cached
                    // it.
                    episode.seekBar.setProgress(seekPosition);
                    episode.setCurrentTime(TimeFormat.formatTime(seekPosition));
                }
                if (episode.cacheService != null) {
                    // The position is stored per URL so that refreshSeekBar and updateProgress can
                    // show it again when the service is no longer on this track.
                    episode.cacheService.setInt(filename, seekPosition);
                }
            }
        } else if ("com.mivorio.dev128364.app353262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // nothing to update for this broadcast
        } else if ("com.mivorio.dev128364.app353262.broadcast.TRACK_CHANGED".equals(action)) {
            int trackIndex = intent.getIntExtra("com.mivorio.dev128364.app353262.extra.TRACK_INDEX", -1);
            // A missing extra gives -1. showTrack changes nothing when the playlist has no item at
            // that index.
            if (trackIndex != episode.currentTrack) {
                episode.showTrack(trackIndex);
            }
        } else if ("com.mivorio.dev128364.app353262.broadcast.ERROR".equals(action) &&
                (episode.audioService != null)) {
            // This branch applies only while the audio service is bound; otherwise the broadcast
            // is ignored.
            episode.setPlaybackStatus(CacheStatus.ERROR);
        }
    }
}
