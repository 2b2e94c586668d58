/*
 * Click handler whose one action is pausePlayback on the owning episode screen; the byte parameter
 * of the package constructor is ignored and only forwards to the private constructor.
 */
package com.mivorio.dev128364.app353262;

import android.view.View;

final class EpisodePlayClickListener implements View.OnClickListener
{
	final Podcast8299_Episode episode;
	
	private EpisodePlayClickListener(Podcast8299_Episode episode)
	{
		this.episode = episode;
	}

	EpisodePlayClickListener(Podcast8299_Episode episode, byte unused)
	{
		this(episode);
	}

	@Override
	public final void onClick(View view)
	{
		this.episode.pausePlayback();
	}
}
