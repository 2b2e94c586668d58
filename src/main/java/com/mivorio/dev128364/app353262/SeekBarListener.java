/*
 * Reacts to user drags on the episode seek bar. It seeks the playback service only when the
 * service is on this episode's track. In either case it updates the shown time and saves the
 * position in the cache for the current file.
 */
package com.mivorio.dev128364.app353262;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final Podcast8300_Episode episode;

	SeekBarListener(Podcast8300_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Changes made in code, such as the progress updater's setProgress, are ignored, so they
		// never trigger a seek.
		if (fromUser) {
			// Without a playback service, a drag updates neither the time text nor the cache.
			if (episode.audioService != null) {
				boolean seekCurrent = false;
				if (episode.playlist != null) {
					if (episode.playlist.matches(episode.audioService.getPlaylist())) {
						if (episode.audioService.getCurrentIndex() == episode.currentTrack) {
							seekCurrent = true;
						}
					}
				}
				if (seekCurrent) {
					// we're playing this track - seek in it
					episode.audioService.seekTo(progress);
				}

				// set the time indicator
				episode.setCurrentTimeText(TimeFormat.formatTime(progress));
				if (episode.audioCache != null) {
					episode.audioCache.setInt(episode.getCurrentFile(), progress);
				}
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
