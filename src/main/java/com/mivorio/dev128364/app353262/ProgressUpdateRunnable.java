/*
 * Updates the Podcast8299 seek bar and time label from the audio service's position. It re-posts
 * refreshRunnable every 1000 ms while the service is playing.
 */
package com.mivorio.dev128364.app353262;

final class ProgressUpdateRunnable implements Runnable
{
	final Podcast8299 podcast;
	
	ProgressUpdateRunnable(Podcast8299 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void run()
	{
		if(podcast.audioService != null)
		{
			if(podcast.seekBar != null)
			{
				int position = podcast.audioService.getPosition();
				
				// A position of -1 is still passed to setProgress, but the label shows "0:00"
				// instead of a formatted time.
				if(position != -1)
				{
					podcast.seekBar.setProgress(position);
					podcast.setCurrentTime(TimeFormat.formatTime(position));
				}
				else
				{
					podcast.seekBar.setProgress(position);
					podcast.setCurrentTime("0:00");
				}
				
				// The loop stops once playback stops; something else must post refreshRunnable to
				// start it again.
				if(podcast.audioService.isPlaying())
				{
					podcast.seekBar.postDelayed(podcast.refreshRunnable, 1000);
				}
			}
			else
			{
			}
		}
	}
}
