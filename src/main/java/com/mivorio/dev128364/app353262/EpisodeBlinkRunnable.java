package com.mivorio.dev128364.app353262;

import android.view.View;

/**
 * Each run flips timeCurrent's visibility. blinkVisible holds the next phase, so repeated posts make
 * it blink.
 */
final class EpisodeBlinkRunnable implements Runnable
{
	final Podcast8299_Episode episode;
	
	EpisodeBlinkRunnable(Podcast8299_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void run()
	{
		if(this.episode.timeCurrent != null)
		{
			if(this.episode.blinkVisible)
			{
				this.episode.timeCurrent.setVisibility(View.VISIBLE);
			}
			else
			{
				this.episode.timeCurrent.setVisibility(View.INVISIBLE);
			}
			
			this.episode.blinkVisible = !this.episode.blinkVisible;
		}
	}
}
