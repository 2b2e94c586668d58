/*
 * Scrolls the given view to x 0 and the vertical offset in podcast.trackInfoScrollY. The field is
 * read when the runnable runs, not when it is built.
 */
package com.mivorio.dev128364.app353262;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable
{
	final Podcast8299 podcast;
	final ScrollView scrollView;
	
	ScrollToPositionRunnable(Podcast8299 podcast, ScrollView scrollView)
	{
		this.podcast = podcast;
		this.scrollView = scrollView;
	}

	@Override
	public final void run()
	{
		this.scrollView.scrollTo(0, podcast.trackInfoScrollY);
	}
}
