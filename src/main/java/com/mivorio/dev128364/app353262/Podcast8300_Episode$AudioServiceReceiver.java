/*
 * Mirrors AudioService broadcasts onto one Podcast8300_Episode screen while it is started.
 * Player-state changes are applied only when they belong to the episode's displayed track.
 * Position updates move the seek bar and are saved in the audio cache, so the position outlives
 * the screen. A track change loads the new track, and an error shows the ERROR status while the
 * service is bound.
 */
package com.mivorio.dev128364.app353262;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast8300_Episode$AudioServiceReceiver extends BroadcastReceiver
{

    final Podcast8300_Episode episode;

    public Podcast8300_Episode$AudioServiceReceiver(Podcast8300_Episode episode)
    {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if("com.mivorio.dev128364.app353262.broadcast.STATE_CHANGED".equals(action))
        {
            String stateVal = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev128364.app353262.extra.PLAYER_TYPE", 0);
            AudioItem currentItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev128364.app353262.extra.CURRENT_ITEM");
            // Any mismatch shows a stopped display: a player type other than 2, no playlist or
            // item, a playlist current index unequal to the shown track, or an item that does not
            // match the playlist's current one. For example, while track 3 plays and track 1 is
            // shown, the bar resets to 0:00 and the play button appears.
            if(playerType != 2 || episode.playlist == null || currentItem == null || episode.playlist.getCurrentIndex() != episode.currentTrack || !currentItem.matches(episode.playlist.getCurrentItem()))
            {
                episode.resetProgressDisplay();
                episode.updatePlayButtons(false);
                episode.showTimeDisplay();
            } else
            {
                episode.updatePlayerState(PlayerState.valueOf(stateVal));
                if(PlayerState.valueOf(stateVal) == PlayerState.Playing)
                    episode.updateGotoMenuItem();
            }
        } else
        if("com.mivorio.dev128364.app353262.broadcast.POSITION_CHANGED".equals(action))
        {
            String file = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FILE");
            if(episode.isCurrentFile(file))
            {
                int position = intent.getIntExtra("com.mivorio.dev128364.app353262.extra.SEEK_POSITION", 0);
                if(episode.getSeekBar() != null)
                {
                    episode.seekBar.setProgress(position);
                    String timeStr = TimeFormat.formatTime(position);
                    episode.setCurrentTimeText(timeStr);
                }
                // The position is stored per URI even when no seek bar exists, so updateProgress
                // can restore it on the next load.
                if(episode.audioCache != null)
                    episode.audioCache.setInt(file, position);
            }
        } else
        if(!"com.mivorio.dev128364.app353262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            if("com.mivorio.dev128364.app353262.broadcast.TRACK_CHANGED".equals(action))
            {
                int track = intent.getIntExtra("com.mivorio.dev128364.app353262.extra.TRACK_INDEX", -1);
                // Loading happens only when the index differs from the shown track; a missing
                // extra gives -1.
                if(track != episode.currentTrack)
                    episode.loadTrack(track);
            } else
            if("com.mivorio.dev128364.app353262.broadcast.ERROR".equals(action) && episode.audioService != null)
                episode.setStatus(CacheStatus.ERROR);
    }
}
