/*
 * Click listener that pauses the episode's playback. The byte constructor argument is ignored and
 * only delegates to the private constructor.
 */
package com.mivorio.dev128364.app353262;

import android.view.View;

final class PlayClickListener implements View.OnClickListener {
	final Podcast8300_Episode episode;

	private PlayClickListener(Podcast8300_Episode episode) {
		this.episode = episode;
	}

	PlayClickListener(Podcast8300_Episode episode, byte unused) {
		this(episode);
	}

	@Override
	public final void onClick(View v) {
		episode.pausePlayback();
	}
}
