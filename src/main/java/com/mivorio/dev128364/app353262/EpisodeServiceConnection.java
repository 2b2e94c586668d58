/*
 * Binds the episode screen to the audio service and settles which playlist both sides use. If the
 * episode has a playlist, it is handed to the service when the service's playlist is empty or is
 * not active. A matching service playlist is adopted instead, and a paused current item shows the
 * paused state. If the episode has no playlist, it takes the service's own playlist when the
 * service is in mode 2 and the playlist's owner matches this class.
 */
package com.mivorio.dev128364.app353262;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection implements ServiceConnection
{
	final Podcast8299_Episode episode;
	
	EpisodeServiceConnection(Podcast8299_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		ServiceBinder binder = (ServiceBinder) service;
		this.episode.audioService = (AudioService) binder.getService();
		
		if(this.episode.audioService != null)
		{
			this.episode.playServiceBound = true;
			boolean isCurrent;
			
			// The seek bar is refreshed before the playlist checks run.
			this.episode.refreshSeekBar();
						
			if(this.episode.playlist != null)
			{
				Playlist servicePlaylist = this.episode.audioService.getPlaylist();
				
				// A null or empty service playlist is replaced with the episode's and synced.
				if(servicePlaylist == null || servicePlaylist.size() == 0)
				{
					this.episode.audioService.setPlaylist(this.episode.playlist);
					this.episode.audioService.syncPlaylist();
				}
				else
				{
					// A different playlist replaces the service's only when its state is not
					// Preparing, Playing or Paused.
					if(!this.episode.playlist.matches(servicePlaylist))
					{
						// keep the service's playlist while it is still active
						if(servicePlaylist.getState() != PlayerState.Preparing && servicePlaylist.getState() != PlayerState.Playing && servicePlaylist.getState() != PlayerState.Paused)
						{
							this.episode.audioService.setPlaylist(this.episode.playlist);
							this.episode.audioService.syncPlaylist();
						}
					}
					else
					{
						// On a match, the episode switches to the service's instance so both read
						// the same current index and state.
						this.episode.playlist = servicePlaylist;
					}					
				}
				
				this.episode.invalidateOptionsMenu();
				
				if(this.episode.audioService != null)
				{
					// Only a paused service gets the paused display, and only when the playlist's
					// current index is this episode's track and the item matches the service's
					// current item.
					isCurrent = this.episode.playlist.getCurrentIndex() == this.episode.currentTrack;
					
					if(isCurrent && this.episode.audioService.state == PlayerState.Paused)
					{
						AudioItem item = this.episode.playlist.getCurrentItem();
						if(item != null && item.matches(this.episode.audioService.getCurrentItem()))
						{
							this.episode.showPausedState();
						}
					}
				}
			}
			else
			{
				Playlist servicePlaylist = this.episode.audioService.getPlaylist();
				// With no playlist of its own, the episode adopts the service's only when that
				// playlist is non-empty and the mode is 2.
				if(servicePlaylist != null && servicePlaylist.size() > 0 && this.episode.audioService.getMode() == 2)
				{
					String className = this.episode.getClass().getName();

					// The owner matches either by exact class name or by the class name containing
					// the playlist's owner tag; showTrack then opens the playlist's current index.
					if(className.equals(servicePlaylist.getOwnerClass()) || className.contains(servicePlaylist.getOwnerTag()))
					{
						this.episode.playlist = servicePlaylist;
						this.episode.showTrack(this.episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		// Clears the flag and the reference so later null checks on audioService skip player
		// calls.
		this.episode.playServiceBound = false;
		this.episode.audioService = null;
	}
}
