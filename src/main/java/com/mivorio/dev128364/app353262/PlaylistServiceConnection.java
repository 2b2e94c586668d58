package com.mivorio.dev128364.app353262;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playlist screen to the playback service, hands over or adopts the playlist, then
 * updates the cache state.
 */
final class PlaylistServiceConnection implements ServiceConnection {
	final Podcast8301 podcast;

	PlaylistServiceConnection(Podcast8301 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName component, IBinder binder) {
		ServiceBinder sb = (ServiceBinder) binder;
		// If getService() returns null, the playlist handling below is skipped, but the menu is
		// still invalidated.
		podcast.audioService = (AudioService) sb.getService();
		podcast.serviceBound = true;

		
		if (podcast.playlist != null) {
			if (podcast.audioService != null) {
				// we have a playlist so check if we need to update the playback service
				Playlist currentServiceList = podcast.audioService.getPlaylist();
				// An empty or missing service list means our list is installed.
				boolean needService = true;
				if (currentServiceList != null) {
					// Any non-empty service list is kept, and only a matching one is adopted, so a
					// different list keeps playing untouched.
					if (currentServiceList.size() != 0) {
						// one might already be playing
						needService = false;
						if (podcast.playlist.matches(currentServiceList)) {
							// it's playing the one we need - hook up this activity
							podcast.playlist = currentServiceList;
							podcast.audioService.syncPlaylist();
							podcast.audioService.setActive(Podcast8301.cacheDownloadAllowed);
							final PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
							if (adapter != null) {
								adapter.setPlaylist(currentServiceList);
							}
						}
					}
				}
				if (needService) {
					// make sure the service has our list
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.syncPlaylist();
					podcast.audioService.setActive(Podcast8301.cacheDownloadAllowed);
				}
				

				// new playback information might be available so update the cache state
				podcast.cacheLoadTask = new CacheSyncTask(podcast);
				podcast.cacheLoadTask.execute();

				// If needsListRefresh is set, the list is refreshed here.
				if (podcast.needsListRefresh) {
					podcast.refreshList(podcast.getListView());
				}
			}
		}
		
		// pick up any menu changes
		podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		podcast.serviceBound = false;
	}
}
