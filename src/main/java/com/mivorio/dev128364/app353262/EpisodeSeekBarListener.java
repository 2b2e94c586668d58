/*
 * Turns user drags on the episode's seek bar into seeks on the audio service. It also updates the
 * time label and saves the chosen position in the cache service, keyed by the episode's current
 * URL.
 */
package com.mivorio.dev128364.app353262;

import android.widget.SeekBar;

final class EpisodeSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	final Podcast8299_Episode episode;
	
	EpisodeSeekBarListener(Podcast8299_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) { }

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) { }

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// The fromUser check keeps the setProgress calls from EpisodeProgressRunnable from seeking
		// the player back to where it already is.
		if(fromUser && this.episode.audioService != null)
		{
			boolean isCurrent = this.episode.playlist != null && this.episode.playlist.matches(this.episode.audioService.getPlaylist());
			isCurrent = isCurrent && this.episode.audioService.getCurrentIndex() == this.episode.currentTrack;
			
			// The player seeks only when the service's playlist and index match this episode's
			// track; the label and saved position still change otherwise.
			if(isCurrent)
			{
				this.episode.audioService.seekTo(progress);
			}
			
			this.episode.setCurrentTime(TimeFormat.formatTime(progress));
			
			if(this.episode.cacheService != null)
			{
				// The progress is stored under the current URL, so a later updateProgress for that
				// track can restore it.
				this.episode.cacheService.setInt(this.episode.getCurrentUrl(), progress);
			}
		}
	}
}
