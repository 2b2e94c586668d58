/*
 * When the dialog is cancelled, cancels the pending track-info task with cancel(true), clears the
 * pending item and task, and removes dialog 3; with no task pending it does nothing.
 */
package com.mivorio.dev128364.app353262;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {

	final Podcast8301 podcast;

	CancelTaskOnCancelListener(Podcast8301 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (this.podcast.pendingTask != null) {
			this.podcast.pendingTask.cancel(true);
			this.podcast.trackInfoItem = null;
			this.podcast.pendingTask = null;
			this.podcast.removeDialog(3);
		}
	}
}
