/*
 * When the cache service binds, keeps it on the list screen and asks it for this screen's cache
 * file. It then switches the playback service on if that service holds this playlist, hands the
 * adapter its progress store and starts a CacheRefreshTask. Unbinding clears the fields and the
 * adapter link.
 */
package com.mivorio.dev128364.app353262;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the list screen to the cache service and makes it the adapter's progress store.
 */
final class Podcast8299CacheConnection implements ServiceConnection
{
	final Podcast8299 podcast;
	
	Podcast8299CacheConnection(Podcast8299 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		// The binder must be a ServiceBinder, or this cast throws ClassCastException.
		ServiceBinder binder = (ServiceBinder) service;
		podcast.audioCacheService = (AudioCacheService) binder.getService();
		podcast.audioCacheBound = true;
		
		// The episode screen's cache connection requests the same file name.
		podcast.audioCacheService.requestFile("Podcast8299_cache.dat");
		
		
		// Caching is switched on only when the playback service holds this screen's playlist.
		if(podcast.audioService != null && podcast.playlist != null && podcast.playlist.matches(podcast.audioService.getPlaylist()))
		{
			podcast.audioService.setActive(true);
		}
		
		// The adapter may not exist yet, so the progress store is set only when one is present.
		PlaylistAdapter adapter = ((PlaylistAdapter) podcast.getListAdapter());
		if(adapter != null)
		{
			adapter.setProgressStore(podcast.audioCacheService);
		}
		
		// A new task is made on each connect and kept in cacheLoadTask; it starts only after the
		// file request and the adapter setup.
		podcast.cacheLoadTask = new CacheRefreshTask(podcast);
		podcast.cacheLoadTask.execute();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		podcast.audioCacheBound = false;
		// On disconnect the adapter drops its progress store so it stops reading from the unbound
		// service.
		podcast.audioCacheService = null;
		
		PlaylistAdapter adapter = ((PlaylistAdapter) podcast.getListAdapter());
		if(adapter != null)
		{
			adapter.setProgressStore(null);
		}
	}
}
