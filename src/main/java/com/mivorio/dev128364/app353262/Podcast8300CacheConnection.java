/*
 * Connects the podcast screen to the audio cache service. On connect it stores the service and
 * requests the cache file. It marks the playback service active when that service holds this
 * playlist, gives the list adapter the cache as its progress store, and starts a cache refresh. On
 * disconnect it clears the service and removes the store from the adapter.
 */
package com.mivorio.dev128364.app353262;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast8300CacheConnection implements ServiceConnection {
	final Podcast8300 podcast;

	Podcast8300CacheConnection(Podcast8300 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName compName, IBinder binder) {
		ServiceBinder sb = (ServiceBinder) binder;
		podcast.cacheService = (AudioCacheService) sb.getService();
		podcast.cacheBound = true;
		podcast.cacheService.requestFile("Podcast8300_cache.dat");
		if (podcast.audioService != null && podcast.playlist != null) {
			// Playback is activated only when the service's playlist matches this screen's
			// playlist.
			if (podcast.playlist.matches(podcast.audioService.getPlaylist())) {
				podcast.audioService.setActive(true);
			}
		}
		
		// set up the adapter now that we've got a cache
		final PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.setProgressStore(podcast.cacheService);
		}

		podcast.startCacheRefresh();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		podcast.cacheBound = false;
		podcast.cacheService = null;

		// the cache is gone - clear this out from the adapter
		final PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.setProgressStore(null);
		}
	}
}
