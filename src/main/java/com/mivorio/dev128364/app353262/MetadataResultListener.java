/*
 * Fills the track-info fields of Podcast8299 from loaded station metadata for one item and opens
 * dialog 2. It first removes dialog 3 and clears pendingTask. The stream-statistics text is always
 * empty here.
 */
package com.mivorio.dev128364.app353262;

final class MetadataResultListener implements StationListener
{
	final Podcast8299 podcast;
	final AudioItem item;
	
	MetadataResultListener(Podcast8299 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(Station result)
	{
		podcast.removeDialog(3);
		podcast.pendingTask = null;
		
		podcast.trackInfoTitle = item.getTitle();
		
		// A null result blanks artist, album and year instead of failing; title and description
		// always come from the item.
		if(result != null)
		{
			podcast.trackInfoArtist = result.getArtist();
			podcast.trackInfoAlbum = result.getAlbum();
			podcast.trackInfoYear = result.getYear();
		}
		else
		{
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
