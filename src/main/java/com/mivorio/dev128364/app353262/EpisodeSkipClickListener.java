/*
 * Click handler that calls startPlayback on the owning episode screen; the byte parameter of the
 * package constructor is ignored and only forwards to the private one.
 */
package com.mivorio.dev128364.app353262;

import android.view.View;

final class EpisodeSkipClickListener implements View.OnClickListener
{
	final Podcast8299_Episode episode;
	
	private EpisodeSkipClickListener(Podcast8299_Episode episode)
	{
		this.episode = episode;
	}

	EpisodeSkipClickListener(Podcast8299_Episode episode, byte unused)
	{
		this(episode);
	}

	@Override
	public final void onClick(View view)
	{
		// Passes the episode's current playMode to startPlayback.
		this.episode.startPlayback(this.episode.playMode);	
	}
}
