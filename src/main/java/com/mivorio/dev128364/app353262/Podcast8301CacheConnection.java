/*
 * When the cache service binds, keeps it on the playlist screen, asks it for this screen's cache
 * file, switches the playback service on when that service holds this playlist, gives the list
 * adapter its progress store and starts a CacheSyncTask. On disconnect, the fields are cleared and
 * the adapter's store is removed.
 */
package com.mivorio.dev128364.app353262;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playlist screen to the cache service and gives the adapter its progress store while
 * connected.
 */
final class Podcast8301CacheConnection implements ServiceConnection {
	final Podcast8301 podcast;

	Podcast8301CacheConnection(Podcast8301 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName component, IBinder binder) {
		// The binder must be a ServiceBinder, or this cast throws ClassCastException.
		ServiceBinder sb = (ServiceBinder) binder;
		podcast.audioCacheService = (AudioCacheService) sb.getService();
		podcast.cacheServiceBound = true;
		// Each podcast screen requests its own cache file.
		podcast.audioCacheService.requestFile("Podcast8301_cache.dat");

		
		// if the playback service has our list, tell it the cache is there
		if (podcast.audioService != null && podcast.playlist != null) {
			// setActive(true) is called only when both the service and this screen's playlist
			// exist and match; otherwise the playback service is left as it is.
			if (podcast.playlist.matches(podcast.audioService.getPlaylist())) {
				podcast.audioService.setActive(true);
			}
		}
		
		// set up the adapter now that we've got a cache
		final PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.setProgressStore(podcast.audioCacheService);
		}

		// A new task is made on each connect and started only after the adapter has its store.
		podcast.cacheLoadTask = new CacheSyncTask(podcast);
		podcast.cacheLoadTask.execute();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Clear the flag first so the calls below see the cache as unbound.
		podcast.cacheServiceBound = false;
		podcast.audioCacheService = null;

		// the cache is gone - clear this out from the adapter
		final PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.setProgressStore(null);
		}
	}
}
