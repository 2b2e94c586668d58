/*
 * Updates the episode's seek bar and time label from the audio service's position, but only while
 * this episode's track is the service's current one. It re-posts itself on the seek bar every 1000
 * ms while playing.
 */
package com.mivorio.dev128364.app353262;

final class EpisodeProgressRunnable implements Runnable
{
	final Podcast8299_Episode episode;
	
	EpisodeProgressRunnable(Podcast8299_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void run()
	{
		if(this.episode.seekBar != null && this.episode.audioService != null)
		{
			if(this.episode.audioService.isPlaying() || this.episode.audioService.isPaused())
			{
				boolean isCurrent = this.episode.playlist != null && this.episode.playlist.matches(this.episode.audioService.getPlaylist());
				isCurrent = isCurrent && this.episode.audioService.getCurrentIndex() == this.episode.currentTrack;
				
				if(isCurrent)
				{
					int position = this.episode.audioService.getPosition();
					
					// A position of zero or less shows as progress 0 and "0:00" rather than being
					// formatted.
					if(position > 0)
					{
						this.episode.seekBar.setProgress(position);
						this.episode.setCurrentTime(TimeFormat.formatTime(position));
					}
					else
					{
						this.episode.seekBar.setProgress(0);
						this.episode.setCurrentTime("0:00");
					}
				}
				
				// The loop runs only while playing; when paused, the bar is updated once and not
				// re-posted, so the caller must post progressUpdater again to restart it.
				if(this.episode.audioService.isPlaying())
				{
					this.episode.seekBar.postDelayed(this.episode.progressUpdater, 1000);
				}
			}
		}
	}
}
