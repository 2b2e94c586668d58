/*
 * Does the same work as PlaybackServiceConnection for a Podcast8300 screen. It gives an empty
 * service this screen's playlist, or adopts a matching one into the screen and its adapter,
 * marking the service active from the static cacheEnabled setting. It then starts the cache
 * refresh through startCacheRefresh and reloads the list if needsPlaylistLoad is set.
 */
package com.mivorio.dev128364.app353262;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionAlt implements ServiceConnection
{
	final Podcast8300 podcast;
	
	PlaybackServiceConnectionAlt(Podcast8300 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		ServiceBinder binder = (ServiceBinder) service;
		podcast.audioService = (AudioService) binder.getService();
		podcast.serviceBound = true;
		
		
		if(podcast.playlist != null && podcast.audioService != null)
		{
			Playlist servicePlaylist = podcast.audioService.getPlaylist();
			
			// A null or empty service playlist is filled from this screen and synced.
			if(servicePlaylist == null || servicePlaylist.size() == 0)
			{
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.syncPlaylist();
				podcast.audioService.setActive(Podcast8300.cacheEnabled);
			}
			else
			{
				// A matching playlist is adopted so the screen, its adapter and the service share
				// one instance; a differing one is left in the service.
				if(podcast.playlist.matches(servicePlaylist))
				{
					podcast.playlist = servicePlaylist;

					podcast.audioService.syncPlaylist();
					podcast.audioService.setActive(Podcast8300.cacheEnabled);
					PlaylistAdapter adapter = ((PlaylistAdapter) podcast.getListAdapter());
					if(adapter != null)
					{
						adapter.setPlaylist(servicePlaylist);
					}
				}
			}
			
			podcast.startCacheRefresh();
			
			if(podcast.needsPlaylistLoad)
			{
				podcast.refreshList(podcast.getListView());
			}
		}
		
		// The options menu is rebuilt on every connect, whether or not a playlist was reconciled.
		podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		podcast.serviceBound = false;
	}
}
