/*
 * Makes the podcast's current-time view blink: each run flips it between visible and invisible,
 * and timeViewHidden picks the next state. A null view leaves the flag unchanged.
 */
package com.mivorio.dev128364.app353262;

import android.view.View;

final class VisibilityBlinker implements Runnable {
	final Podcast8300 podcast;

	VisibilityBlinker(Podcast8300 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (podcast.currentTimeView != null) {
			if (podcast.timeViewHidden) {
				podcast.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				podcast.currentTimeView.setVisibility(View.INVISIBLE);
			}
			podcast.timeViewHidden = !podcast.timeViewHidden;
		}
	}
}
