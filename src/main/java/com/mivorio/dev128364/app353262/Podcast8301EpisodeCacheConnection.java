/*
 * When the cache service binds, keeps it on the episode screen and requests the cache file. It
 * then refreshes the status of the current track's URI and restores that track's saved position,
 * unless the playback service is on that track. The menu is updated last. Disconnect clears both
 * fields.
 */
package com.mivorio.dev128364.app353262;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast8301EpisodeCacheConnection implements ServiceConnection {

	final Podcast8301_Episode episode;

	Podcast8301EpisodeCacheConnection(Podcast8301_Episode activity) {
		this.episode = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		this.episode.audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
		// cacheBound is set even when getService returns null.
		this.episode.cacheBound = true;
		if (this.episode.audioCache != null) {
			// The named cache file is requested before any lookup below.
			this.episode.audioCache.requestFile("Podcast8301_cache.dat");
			if (this.episode.playlist != null) {
				// A null item skips the status and position work, but the menu is still updated.
				final AudioItem item = this.episode.playlist.getItem(this.episode.currentTrack);
				if (item != null) {
					this.episode.updateStatusFor(item.getUri());
					if (this.episode.audioService != null) {
						final boolean playlistMatches = (this.episode.playlist.matches(this.episode.audioService.getPlaylist()));
						// Example: the service plays this same playlist at index 3 and
						// currentTrack is 3, so streamMatches is true and the cached position is
						// not applied.
						final boolean streamMatches = (playlistMatches && this.episode.audioService.getCurrentIndex() == this.episode.currentTrack);
						// The saved position is restored only when the service is not on this
						// track, so a live position is not overwritten.
						if (!streamMatches) this.episode.restoreCachedPosition(item.getUri());
					}
					else this.episode.restoreCachedPosition(item.getUri());
				}
				this.episode.updateMenuItems();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.episode.cacheBound = false;
		this.episode.audioCache = null;
	}
}
