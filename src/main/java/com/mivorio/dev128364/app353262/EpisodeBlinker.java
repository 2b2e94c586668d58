/*
 * Makes the episode's current-time view blink: each run flips it between visible and invisible,
 * and blinkVisible picks the next state. Nothing changes while the view is null.
 */
package com.mivorio.dev128364.app353262;

import android.view.View;

final class EpisodeBlinker implements Runnable {
	final Podcast8300_Episode episode;

	EpisodeBlinker(Podcast8300_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		if (episode.currentTimeView != null) {
			if (episode.blinkVisible) {
				episode.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				episode.currentTimeView.setVisibility(View.INVISIBLE);
			}
			episode.blinkVisible = !episode.blinkVisible;
		}
	}
}
