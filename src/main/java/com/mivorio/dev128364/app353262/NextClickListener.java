/*
 * Click listener that starts the episode's playback using its current playMode. The byte
 * constructor argument is ignored and only forwards to the private constructor.
 */
package com.mivorio.dev128364.app353262;

import android.view.View;

final class NextClickListener implements View.OnClickListener {
	final Podcast8300_Episode episode;

	private NextClickListener(Podcast8300_Episode episode) {
		this.episode = episode;
	}

	NextClickListener(Podcast8300_Episode episode, byte unused) {
		this(episode);
	}

	@Override
	public final void onClick(View v) {
		episode.startPlayback(episode.playMode);
	}
}
