/*
 * Keeps the episode screen in step with broadcasts from the playback service. STATE_CHANGED is
 * applied only when it comes from player type 2 and describes both the track this screen shows and
 * the playlist's current item; in every other case the screen is drawn as idle. POSITION_CHANGED
 * moves the seek bar and stores the position in the cache. TRACK_CHANGED switches the displayed
 * track, and ERROR sets the status only while the service is bound. NOW_PLAYING_TEXT_CHANGED is
 * registered for but does nothing here.
 */
package com.mivorio.dev128364.app353262;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast8301_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast8301_Episode episode;

    public Podcast8301_Episode$AudioServiceReceiver(Podcast8301_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.mivorio.dev128364.app353262.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.STATE");
            int type = intent.getIntExtra("com.mivorio.dev128364.app353262.extra.PLAYER_TYPE", 0);
            AudioItem item = (AudioItem)intent.getParcelableExtra("com.mivorio.dev128364.app353262.extra.CURRENT_ITEM");
            // All five checks must hold. For example, a Playing broadcast while the playlist's
            // current index is 3 is applied only if currentTrack is also 3. Broadcasts from
            // another player type or about another track reset the progress instead.
            if(type == 2 && this.episode.playlist != null && item != null && this.episode.playlist.getCurrentIndex() == this.episode.currentTrack && item.matches(this.episode.playlist.getCurrentItem())) {
                // valueOf throws when the STATE extra is null or names no PlayerState constant.
                this.episode.applyPlayerState(PlayerState.valueOf(state));
                if(PlayerState.valueOf(state) == PlayerState.Playing) {
                    // A start of playback can change whether the go-to-current-track item should
                    // be visible.
                    this.episode.updateGotoMenu();
                }
            } else {
                this.episode.resetProgress();
                this.episode.updatePlayPauseButtons(false);
                this.episode.showTimeDisplay();
            }
        } else {
            int position;
            if("com.mivorio.dev128364.app353262.broadcast.POSITION_CHANGED".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FILE");
                if(this.episode.isCurrentFile(file)) {
                    position = intent.getIntExtra("com.mivorio.dev128364.app353262.extra.SEEK_POSITION", 0);
                    if(this.episode.getSeekBar() != null) {
                        this.episode.seekBar.setProgress(position);
                        this.episode.setCurrentTime(TimeFormat.formatTime(position));
                    }

                    if(this.episode.audioCache != null) {
                        // Each reported position is stored per file, so restoreCachedPosition and
                        // refreshSeekBar can show it again later.
                        this.episode.audioCache.setInt(file, position);
                    }
                }
            } else if(!"com.mivorio.dev128364.app353262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                if("com.mivorio.dev128364.app353262.broadcast.TRACK_CHANGED".equals(action)) {
                    int trackIndex = intent.getIntExtra("com.mivorio.dev128364.app353262.extra.TRACK_INDEX", -1);
                    // A missing extra gives -1, which is passed on as well. showTrack does nothing
                    // when the playlist returns no item for the index.
                    if(trackIndex != this.episode.currentTrack) {
                        this.episode.showTrack(trackIndex);
                    }
                } else if("com.mivorio.dev128364.app353262.broadcast.ERROR".equals(action)) {
                    if(this.episode.audioService != null) {
                        this.episode.showStatus(CacheStatus.ERROR);
                    }
                }
            }
        }

    }
}
