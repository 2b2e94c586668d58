/*
 * Handles cancelling the track-info loading dialog by stopping any pending load task, clearing the
 * pending item and task, and removing dialog 3.
 */
package com.mivorio.dev128364.app353262;

import android.content.DialogInterface;

final class CancelTrackInfoListener implements DialogInterface.OnCancelListener {
	
	CancelTrackInfoListener(Podcast8300 podcast) {
		this.podcast = podcast;
	}
	
	final Podcast8300 podcast;

	@Override
	public final void onCancel(DialogInterface dialog) {
		// When no load is pending, cancelling does nothing.
		if (podcast.loadTask != null) {
			podcast.loadTask.cancel(true);
			podcast.trackInfoItem = null;
			podcast.loadTask = null;
			podcast.removeDialog(3);
		}
	}
}
