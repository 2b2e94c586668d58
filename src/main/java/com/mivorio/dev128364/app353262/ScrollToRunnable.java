/*
 * When run, scrolls the given view to the podcast's saved trackInfoScrollY, with the horizontal
 * offset at zero.
 */
package com.mivorio.dev128364.app353262;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {
	final Podcast8300 podcast;
	final ScrollView scrollView;

	ScrollToRunnable(Podcast8300 podcast, ScrollView scrollView) {
		this.podcast = podcast;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, podcast.trackInfoScrollY);
	}
}
