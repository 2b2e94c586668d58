/*
 * Closes loading dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev128364.app353262;

import android.widget.Toast;

final class TrackInfoFailedRunnable implements Runnable {
	final Podcast8300 podcast;

	TrackInfoFailedRunnable(Podcast8300 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
