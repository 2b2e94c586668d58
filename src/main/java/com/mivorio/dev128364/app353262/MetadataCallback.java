/*
 * Handles a resolved stream source for an item. It closes loading dialog 3, builds the title and a
 * multi-line stream status text, then opens track-info dialog 2 at the top of its scroll. Artist,
 * album and year are always blanked for streams.
 */
package com.mivorio.dev128364.app353262;

final class MetadataCallback implements StreamSourceListener {

	final Podcast8301 podcast;
	final AudioItem item;

	MetadataCallback(Podcast8301 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onStreamResolved(StreamSource metadata) {
		podcast.removeDialog(3);
		podcast.pendingTask = null;
		// Both null and the shared empty source fall back to the plain item title with no status
		// text.
		if ((metadata != null) && (metadata != StreamSource.empty())) {
			String newLine = System.getProperty("line.separator");
			// A non-empty song title goes below the item title, after a blank line.
			if (metadata.getSongTitle().length() > 0) {
				podcast.trackInfoTitle = new StringBuilder().append(item.getTitle()).append(newLine).append(newLine).append(metadata.getSongTitle()).toString();
			} else {
				podcast.trackInfoTitle = item.getTitle();
			}
			// The status lines are online or offline (any nonzero status counts as online),
			// current and unique listeners, peak, max and bitrate, each separated by the platform
			// line separator.
			podcast.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? podcast.getString(R.string.metadata_status_online)
							: podcast.getString(R.string.metadata_status_offline)).append(newLine)
					.append(podcast.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()))
					.append(newLine).append(podcast.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(newLine)
					.append(podcast.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(newLine)
					.append(podcast.getString(R.string.metadata_bitrate, metadata.getBitrate())).toString();
		} else {
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoShoutcast = "";
		}
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.trackInfoItem = null;
		podcast.showDialog(2);
	}
}
