/*
 * Registered as a dialog's cancel listener, it sets podcast.showingTrackInfo to false, the flag
 * that the show-track-info runnable sets to true before showing dialog 2.
 */
package com.mivorio.dev128364.app353262;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled without a button press.
 */
final class Podcast8300DismissOnCancelListener implements DialogInterface.OnCancelListener {
	final Podcast8300 podcast;

	Podcast8300DismissOnCancelListener(Podcast8300 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}
}
