package com.mivorio.dev128364.app353262;

import android.view.View;

/**
 * Alternates the time text between visible and invisible on each run, because blinkVisible flips after
 * every call.
 */
final class BlinkVisibilityRunnable implements Runnable {
	final Podcast8301_Episode episode;
	BlinkVisibilityRunnable(Podcast8301_Episode episode) {
		this.episode = episode;
	}
	@Override
	public final void run() {
		if (this.episode.currentTimeText != null) {
			if (this.episode.blinkVisible) this.episode.currentTimeText.setVisibility(View.VISIBLE);
			else this.episode.currentTimeText.setVisibility(View.INVISIBLE);
			this.episode.blinkVisible = !this.episode.blinkVisible;
		}
	}
}
