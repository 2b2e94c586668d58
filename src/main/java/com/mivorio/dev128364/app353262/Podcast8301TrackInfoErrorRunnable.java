/*
 * Removes dialog 3, so it is rebuilt if shown again, and shows the unable_to_get_track_info text
 * as a long toast on the playlist screen.
 */
package com.mivorio.dev128364.app353262;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports the failure with a long toast.
 */
final class Podcast8301TrackInfoErrorRunnable implements Runnable {

	final Podcast8301 podcast;

	Podcast8301TrackInfoErrorRunnable(Podcast8301 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		this.podcast.removeDialog(3);
		Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
