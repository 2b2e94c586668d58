/*
 * Scrolls the given ScrollView to the screen's trackInfoScrollY. The offset is read when run()
 * executes, not at construction, so the latest saved value is used.
 */
package com.mivorio.dev128364.app353262;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll offset. The horizontal offset is always set to 0.
 */
final class Podcast8301ScrollToPositionRunnable implements Runnable {

	final Podcast8301 podcast;
	final ScrollView scrollView;

	Podcast8301ScrollToPositionRunnable(Podcast8301 podcast, ScrollView layoutView) {
		this.podcast = podcast;
		this.scrollView = layoutView;
	}

	@Override
	public final void run() {
		this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
	}
}
