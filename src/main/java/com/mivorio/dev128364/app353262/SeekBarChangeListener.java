/*
 * Applies user drags on the episode's seek bar; changes made by code are ignored through the
 * fromUser check.
 */
package com.mivorio.dev128364.app353262;

import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

	final Podcast8301_Episode episode;

	SeekBarChangeListener(Podcast8301_Episode activity) {
		this.episode = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && this.episode.audioService != null) {
			final boolean playlistMatch = (this.episode.playlist != null && this.episode.playlist.matches(this.episode.audioService.getPlaylist()));
			final boolean streamMatch = (playlistMatch && this.episode.audioService.getCurrentIndex() == this.episode.currentTrack);
			// Seeks the service only when it holds this screen's playlist at this screen's track.
			// Otherwise only the shown time and the position saved under the current URI change,
			// so the new position is kept for later.
			if (streamMatch) this.episode.audioService.seekTo(progress);
			this.episode.setCurrentTime(TimeFormat.formatTime(progress));
			if (this.episode.audioCache != null) this.episode.audioCache.setInt(this.episode.getCurrentUri(), progress);
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
