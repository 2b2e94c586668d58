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
				int c = podcast.audioService.getPosition();
				
				// A position of -1 shows "0:00" as text.
				if(c != -1)
				{
					podcast.seekBar.setProgress(c);
					podcast.setCurrentTime(TimeFormat.formatTime(c));
				}
				else
				{
					podcast.seekBar.setProgress(c);
					podcast.setCurrentTime("0:00");
				}
				
				// Reposts itself every 1000 ms only while playing, so the loop ends on pause or
				// stop.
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
