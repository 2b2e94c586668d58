/*
 * Fills the track-info fields of the owning Podcast8299 from resolved stream metadata for one
 * item, then opens dialog 2. It removes dialog 3 and clears pendingTask first. Without metadata,
 * only the item's title and description are shown.
 */
package com.mivorio.dev128364.app353262;

final class MetadataDialogListener implements StreamSourceListener
{
	final Podcast8299 podcast;
	final AudioItem item;
	
	MetadataDialogListener(Podcast8299 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onStreamResolved(StreamSource streamInfo)
	{
		podcast.removeDialog(3);
		podcast.pendingTask = null;
		
		// The empty case is tested by identity against StreamSource.empty(), so an equal but
		// separate instance goes down the metadata branch.
		if(streamInfo == null || streamInfo == StreamSource.empty())
		{
			podcast.trackInfoTitle = this.item.getTitle();
			podcast.trackInfoShoutcast = "";
		}
		else
		{
			String newLine = System.getProperty("line.separator");
			
			// A non-empty song title goes under the item title after a blank line, for example a
			// title, two separators, then the song title.
			if(streamInfo.getSongTitle().length() > 0)
			{
				podcast.trackInfoTitle = this.item.getTitle() + newLine + newLine + streamInfo.getSongTitle();
			}
			else
			{
				podcast.trackInfoTitle = this.item.getTitle();
			}

            // A non-zero status picks the online string. Five lines follow, joined with the
            // platform line separator: status, current and unique listeners, peak, max and
            // bitrate. No separator follows the bitrate line.
            podcast.trackInfoShoutcast = (streamInfo.getStatus() != 0 ? podcast.getString(R.string.metadata_status_online) + newLine : podcast.getString(R.string.metadata_status_offline) + newLine)
                    + podcast.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()) + newLine
                    + podcast.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()) + newLine
                    + podcast.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()) + newLine
                    + podcast.getString(R.string.metadata_bitrate, streamInfo.getBitrate());
		}
		
		// Artist, album and year are blanked in both branches, since stream metadata does not fill
		// them.
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoDescription = this.item.getDescription();
		
		// Scroll is reset to the top and the showing flag is set before showDialog, so the dialog
		// opens showing this item's fields from the top.
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.trackInfoItem = null;
        podcast.showDialog(2);
	}	
	
}
