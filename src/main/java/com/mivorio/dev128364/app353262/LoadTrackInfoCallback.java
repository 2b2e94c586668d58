/*
 * Receives the loaded metadata for an item. It closes loading dialog 3 and fills the podcast's
 * trackInfo fields from the item and the metadata. It then opens track-info dialog 2 scrolled to
 * the top.
 */
package com.mivorio.dev128364.app353262;

final class LoadTrackInfoCallback implements StationListener {

	final Podcast8300 podcast;
	final AudioItem item;

	LoadTrackInfoCallback(Podcast8300 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(Station info) {
		podcast.removeDialog(3);
		podcast.loadTask = null;
		podcast.trackInfoTitle = item.getTitle();
		if (info != null) {
			podcast.trackInfoArtist = info.getArtist();
			podcast.trackInfoAlbum = info.getAlbum();
			podcast.trackInfoYear = info.getYear();
		} else {
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.trackInfoItem = null;
		podcast.showDialog(2);
	}
}
