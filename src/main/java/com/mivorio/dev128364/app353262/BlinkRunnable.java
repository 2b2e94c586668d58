package com.mivorio.dev128364.app353262;

import android.view.View;

/**
 * Each run flips the current-time view between visible and invisible. timeViewHidden records the
 * last phase, so repeated posts make it blink.
 */
final class BlinkRunnable implements Runnable
{
	final Podcast8299 podcast;
	
	BlinkRunnable(Podcast8299 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void run()
	{
		if(podcast.currentTimeView != null)
		{
			if(podcast.timeViewHidden)
			{
				podcast.currentTimeView.setVisibility(View.VISIBLE);
			}
			else
			{
				podcast.currentTimeView.setVisibility(View.INVISIBLE);
			}
			
			podcast.timeViewHidden = !podcast.timeViewHidden;
		}
	}
}
