/*
 * Dialog button handler that clears the podcast's showingTrackInfo flag whichever button is
 * pressed, matching the cancel listener.
 */
package com.mivorio.dev128364.app353262;

import android.content.DialogInterface;

final class ResetFlagOnClickListener implements DialogInterface.OnClickListener {

	final Podcast8301 podcast;

	ResetFlagOnClickListener(Podcast8301 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.podcast.showingTrackInfo = false;
	}
}
