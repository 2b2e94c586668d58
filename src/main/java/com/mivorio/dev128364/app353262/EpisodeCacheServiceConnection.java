/*
 * Binds the episode screen to the audio cache service. On connect it stores the service and loads
 * the cache file. It then refreshes the status, position and menu items for the episode's current
 * track. On disconnect it drops the reference and clears the bound flag.
 */
package com.mivorio.dev128364.app353262;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection implements ServiceConnection
{
	final Podcast8299_Episode episode;
	
	EpisodeCacheServiceConnection(Podcast8299_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		ServiceBinder binder = (ServiceBinder) service;
		this.episode.cacheService = (AudioCacheService) binder.getService();
		this.episode.cacheServiceBound = true;
		
		if(this.episode.cacheService != null)
		{
			// The cache file is requested first, so the updateStatus and updateProgress calls
			// below read entries from it.
			this.episode.cacheService.requestFile("Podcast8299_cache.dat");
			
			if(this.episode.playlist != null)
			{
				// currentTrack indexes the episode's playlist; a null item skips the status and
				// progress refresh but still updates the menu items.
				AudioItem item = this.episode.playlist.getItem(this.episode.currentTrack);
				
				if(item != null)
				{
					this.episode.updateStatus(item.getUri());
					boolean isCurrent;
					
					// The saved position is loaded only when this track is not the audio service's
					// current track; for the playing track, EpisodeProgressRunnable sets the seek
					// bar from the live position.
					if(this.episode.audioService != null)
					{
						isCurrent = this.episode.playlist.matches(this.episode.audioService.getPlaylist());
						isCurrent = isCurrent && this.episode.audioService.getCurrentIndex() == this.episode.currentTrack;
						if(!isCurrent)
						{
							this.episode.updateProgress(item.getUri());
						}
					}
					else
					{
						this.episode.updateProgress(item.getUri());
					}
				}
								
				this.episode.updateMenuItems();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		// The reference is nulled along with the flag, so the episode's null checks on
		// cacheService skip cache work until the next connect.
		this.episode.cacheServiceBound = false;
		this.episode.cacheService = null;
	}
}
