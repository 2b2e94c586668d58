package com.mivorio.dev128364.app353262;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen to the cache service and fills in the status and seek bar from cached
 * data.
 */
final class EpisodeCacheConnection implements ServiceConnection {
	final Podcast8300_Episode episode;

	EpisodeCacheConnection(Podcast8300_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName component, IBinder binder) {
		ServiceBinder sb = (ServiceBinder) binder;
		episode.audioCache = (AudioCacheService) sb.getService();
		episode.cacheBound = true;

		// update the relevant information now that we can read the offline status
		if (episode.audioCache != null) {
			// The cache file is requested before the status reads below.
			episode.audioCache.requestFile("Podcast8300_cache.dat");
			if (episode.playlist != null) {
				// If get(currentTrack) returns null, only the menu is updated.
				AudioItem currentItem = episode.playlist.getItem(episode.currentTrack);
				if (currentItem != null) {
					episode.updateStatus(currentItem.getUri());
					if (episode.audioService == null) {
						// there is no playback service, so we should fill in the seek bar
						episode.updateProgress(currentItem.getUri());
					} else {
						// there is a playback service, but it might not be playing this track,
						// so fill in the seek bar if there's nothing playing
						boolean currentPlaying = false;
						if (episode.playlist.matches(episode.audioService.getPlaylist())) {
							if (episode.audioService.getCurrentIndex() == episode.currentTrack) {
								currentPlaying = true;
							}
						}
						// Saved progress is shown only when playback is not on this track, so it
						// never overwrites the live position.
						if (!currentPlaying) {
							episode.updateProgress(currentItem.getUri());
						}
					}
				}

				episode.updateMenuItems();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Both fields are cleared so later calls skip the cache.
		episode.cacheBound = false;
		episode.audioCache = null;
	}
}
