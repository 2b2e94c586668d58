/*
 * Any button click on the track-info dialog marks it as no longer showing by clearing the
 * podcast's showingTrackInfo flag.
 */
package com.mivorio.dev128364.app353262;

import android.content.DialogInterface;

final class DismissOnClickListener implements DialogInterface.OnClickListener {
	final Podcast8300 podcast;

	DismissOnClickListener(Podcast8300 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		podcast.showingTrackInfo = false;
	}
}
