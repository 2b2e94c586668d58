/*
 * Click handler that pauses the episode screen's playback through pausePlayback; the byte
 * constructor ignores its argument and delegates to the private one.
 */
package com.mivorio.dev128364.app353262;

import android.view.View;

final class EpisodeClickListener implements View.OnClickListener {

	final Podcast8301_Episode episode;

	private EpisodeClickListener(Podcast8301_Episode episode) {
		this.episode = episode;
	}

	EpisodeClickListener(Podcast8301_Episode episode, byte unused) {
		this(episode);
	}

	@Override
	public final void onClick(View view) {
		this.episode.pausePlayback();
	}
}
