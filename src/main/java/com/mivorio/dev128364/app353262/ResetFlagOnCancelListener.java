/*
 * Dialog cancel handler that clears the podcast's showingTrackInfo flag, the same flag
 * ResetFlagOnClickListener clears on a button press.
 */
package com.mivorio.dev128364.app353262;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener implements DialogInterface.OnCancelListener {

	final Podcast8301 podcast;

	ResetFlagOnCancelListener(Podcast8301 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.podcast.showingTrackInfo = false;
	}
}
