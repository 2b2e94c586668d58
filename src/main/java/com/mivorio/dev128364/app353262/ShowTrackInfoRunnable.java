/*
 * Shows the track info for one item with only its title and description: it removes dialog 3,
 * clears the pending task and item, blanks every other field, resets the scroll and opens dialog
 * 2.
 */
package com.mivorio.dev128364.app353262;

final class ShowTrackInfoRunnable implements Runnable
{
	final Podcast8299 podcast;
	final AudioItem item;
	
	ShowTrackInfoRunnable(Podcast8299 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void run()
	{
		podcast.removeDialog(3);
		
		podcast.pendingTask = null;
		podcast.trackInfoItem = null;
		
		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		
		podcast.trackInfoScrollY = 0;
		
		// The showing flag is set before showDialog, matching the order used by the metadata
		// listeners.
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
	}
}
