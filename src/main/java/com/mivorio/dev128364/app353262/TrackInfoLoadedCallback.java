/*
 * Receives loaded station metadata and shows it in the track-info dialog. It removes dialog 3 and
 * clears the pending task, then fills title and description from the item and artist, album and
 * year from the station, blanking those three when the station is null. Last, it clears the
 * pending item, resets the scroll and shows dialog 2.
 */
package com.mivorio.dev128364.app353262;

final class TrackInfoLoadedCallback implements StationListener {

	final Podcast8301 podcast;
	final AudioItem item;

	TrackInfoLoadedCallback(Podcast8301 podcast, AudioItem audioItem) {
		this.podcast = podcast;
		this.item = audioItem;
	}

	@Override
	public final void onMetadataLoaded(Station station) {
		this.podcast.removeDialog(3);
		this.podcast.pendingTask = null;
		this.podcast.trackInfoTitle = item.getTitle();
		if (station != null) {
			this.podcast.trackInfoArtist = station.getArtist();
			this.podcast.trackInfoAlbum = station.getAlbum();
			this.podcast.trackInfoYear = station.getYear();
		}
		else {
			this.podcast.trackInfoArtist = "";
			this.podcast.trackInfoAlbum = "";
			this.podcast.trackInfoYear = "";
		}
		this.podcast.trackInfoShoutcast = "";
		this.podcast.trackInfoDescription = item.getDescription();
		this.podcast.trackInfoScrollY = 0;
		this.podcast.showingTrackInfo = true;
		this.podcast.trackInfoItem = null;
		this.podcast.showDialog(2);
		
	}
}
