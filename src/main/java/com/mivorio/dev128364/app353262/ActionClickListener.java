/*
 * Button click handler that makes the episode screen play using its current playMode; the byte
 * constructor ignores its argument and delegates to the private one.
 */
package com.mivorio.dev128364.app353262;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {

	final Podcast8301_Episode episode;

	private ActionClickListener(Podcast8301_Episode episode) {
		this.episode = episode;
	}

	ActionClickListener(Podcast8301_Episode episode, byte unused) {
		this(episode);
	}

	@Override
	public final void onClick(View view) {
		this.episode.play(this.episode.playMode);
	}
}
