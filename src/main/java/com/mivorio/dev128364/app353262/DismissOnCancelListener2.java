package com.mivorio.dev128364.app353262;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled without a button press.
 */
final class DismissOnCancelListener2 implements DialogInterface.OnCancelListener {
	final Podcast8300 podcast;

	DismissOnCancelListener2(Podcast8300 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}
}
