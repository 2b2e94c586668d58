/*
 * Shows track info from the item alone, using its title and description and blanking artist,
 * album, year and shoutcast. It removes dialog 3, drops the pending task and item, and resets the
 * scroll. Every field is assigned before the info is marked shown and showDialog(2) is called.
 */
package com.mivorio.dev128364.app353262;

final class ResetTrackStateRunnable implements Runnable {

	final Podcast8301 podcast;
	final AudioItem item;

	ResetTrackStateRunnable(Podcast8301 podcast, AudioItem audioItem) {
		this.podcast = podcast;
		this.item = audioItem;
	}

	@Override
	public final void run() {
		this.podcast.removeDialog(3);
		this.podcast.pendingTask = null;
		this.podcast.trackInfoItem = null;
		this.podcast.trackInfoTitle = item.getTitle();
		this.podcast.trackInfoArtist = "";
		this.podcast.trackInfoAlbum = "";
		this.podcast.trackInfoYear = "";
		this.podcast.trackInfoShoutcast = "";
		this.podcast.trackInfoDescription = item.getDescription();
		this.podcast.trackInfoScrollY = 0;
		this.podcast.showingTrackInfo = true;
		this.podcast.showDialog(2);
		
	}
}
