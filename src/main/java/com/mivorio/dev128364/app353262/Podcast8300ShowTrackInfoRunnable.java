/*
 * Removes dialog 3, clears loadTask and trackInfoItem, and fills the screen's track-info fields
 * from a single AudioItem before showing dialog 2. trackInfoScrollY is reset to 0, so the dialog's
 * scroll starts at the top rather than at the last saved offset.
 */
package com.mivorio.dev128364.app353262;

/**
 * Shows dialog 2 with only the item's title and description, leaving artist, album, year and
 * Shoutcast text empty.
 */
final class Podcast8300ShowTrackInfoRunnable implements Runnable {
	final Podcast8300 podcast;
	final AudioItem item;

	Podcast8300ShowTrackInfoRunnable(Podcast8300 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		podcast.loadTask = null;
		// The view is updated here before the fields below are filled.
		podcast.trackInfoItem = null;
		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
	}
}
