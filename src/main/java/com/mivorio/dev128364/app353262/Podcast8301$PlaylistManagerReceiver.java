package com.mivorio.dev128364.app353262;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles playlist manager results. LOADED and EXPANDED install the new playlist and reconcile it
 * with the player service. NOT_LOADED falls back to expansion, and ERROR_EXPANDING hides the
 * spinner.
 */
public class Podcast8301$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Podcast8301 activity;
	
	public Podcast8301$PlaylistManagerReceiver(Podcast8301 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		boolean updateService = false;
		String action = intent.getAction();

		if ("com.mivorio.dev128364.app353262.Podcast8301.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// The service gets the new playlist if it has none or is using this one
			if (activity.audioService != null)
			{
				// updateService is true when the service has no playlist or one from the same
				// source. It stays false while the service is unbound.
				if (activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist))
				{
					updateService = false;
				}
				else
				{
					updateService = true;
				}
			}

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaybackOrder playbackOrder = activity.getPlayOrder();
			Playlist existingPlaylist = null;

			Playlist playlist = Podcast8301_PlaylistManager.getPlaylist();
			if (playlist != null)
			{
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaybackOrder(playbackOrder);

				// When the service holds a different playlist from the same source, its current
				// track is located in the new list so playback survives the reload. A playlist
				// from another source breaks out of the block and leaves the service untouched.
				syncService:
				if (activity.audioService != null && playlist != null)
				{
					if ((existingPlaylist = activity.audioService.getPlaylist()) != null)
					{
						Playlist.prepareCompare();
						if (!existingPlaylist.matches(activity.playlist))
						{
							if (existingPlaylist.matches(playlist))
							{
								// Find the service's current track in the new playlist,
								// first by item and then by its URI.
								int currentTrack = existingPlaylist.getCurrentIndex();
								// The lookup order is: the service's stored index while it still
								// names the current item, then an item match, then a URI match. An
								// invalid result leaves the new playlist's index unchanged.
								if (currentTrack == -1 || !AudioItem.isSameItem(existingPlaylist.getItem(currentTrack), activity.audioService.getCurrentItem()))
								{
									AudioItem currentTrackInfo = activity.audioService.getCurrentItem();
									currentTrack = (currentTrackInfo != null) ? playlist.indexOf(currentTrackInfo) : -1;
									if (currentTrack == -1)
									{
										currentTrack = (currentTrackInfo != null) ? playlist.indexOfUri(currentTrackInfo.getUri()) : -1;
									}
								}
								if (playlist.isValidIndex(currentTrack))
								{
									playlist.setCurrentIndex(currentTrack);
								}
							}
							else
							{
								// The service is using another playlist; leave it alone.
								break syncService;
							}
						}

						// The new playlist takes the service's player state, so the list shows the
						// right play or pause state.
						playlist.setPlayerState(activity.audioService.getPlayerState());
					}

					activity.audioService.setPlaylist(playlist);
					activity.audioService.syncPlaylist();
					activity.audioService.setActive(Podcast8301.cacheDownloadAllowed);
				}

				activity.refreshList(activity.getListView());

				// LOADED writes the playlist back. EXPANDED does not, because the expand request
				// already asked the manager to save.
				activity.savePlaylist();

				// Hand the new playlist to the player service
				if (updateService)
				{
					// updateService is true only when audioService was non-null.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}

				activity.invalidateOptionsMenu();
			}
		}
		else if ("com.mivorio.dev128364.app353262.Podcast8301.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev128364.app353262.Podcast8301.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// The service gets the new playlist if it has none or is using this one
			if (activity.audioService != null)
			{
				// Same rule as for LOADED: hand the playlist over only if the service has none or
				// one from this source.
				if (activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist))
				{
					updateService = false;
				}
				else
				{
					updateService = true;
				}
			}

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaybackOrder playbackOrder = activity.getPlayOrder();
			Playlist existingPlaylist = null;

			Playlist playlist = Podcast8301_PlaylistManager.getPlaylist();
			if (playlist != null)
			{
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaybackOrder(playbackOrder);

				syncService:
				if (activity.audioService != null && playlist != null)
				{
					if ((existingPlaylist = activity.audioService.getPlaylist()) != null)
					{
						Playlist.prepareCompare();
						if (!existingPlaylist.matches(activity.playlist))
						{
							if (existingPlaylist.matches(playlist))
							{
								// Find the service's current track in the new playlist,
								// first by item and then by its URI.
								int currentTrack = existingPlaylist.getCurrentIndex();
								if (currentTrack == -1 || !AudioItem.isSameItem(existingPlaylist.getItem(currentTrack), activity.audioService.getCurrentItem()))
								{
									AudioItem currentTrackInfo = activity.audioService.getCurrentItem();
									currentTrack = (currentTrackInfo != null) ? playlist.indexOf(currentTrackInfo) : -1;
									if (currentTrack == -1)
									{
										currentTrack = (currentTrackInfo != null) ? playlist.indexOfUri(currentTrackInfo.getUri()) : -1;
									}
								}
								if (playlist.isValidIndex(currentTrack))
								{
									playlist.setCurrentIndex(currentTrack);
								}
							}
							else
							{
								// The service is using another playlist; leave it alone.
								break syncService;
							}
						}

						playlist.setPlayerState(activity.audioService.getPlayerState());
					}

					activity.audioService.setPlaylist(playlist);
					activity.audioService.syncPlaylist();
					activity.audioService.setActive(Podcast8301.cacheDownloadAllowed);
				}

				activity.refreshList(activity.getListView());

				// Hand the new playlist to the player service
				if (updateService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}

				activity.invalidateOptionsMenu();
			}

			// The spinner is hidden even when the manager delivered no playlist.
			activity.hideRefreshProgress();
		}
		else if (!"com.mivorio.dev128364.app353262.Podcast8301.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev128364.app353262.Podcast8301.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusText = intent.getStringExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.STATUS");
			if (statusText != null)
			{
				// valueOf throws IllegalArgumentException for a status name it does not know.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);
				switch (status)
				{
					case ERROR_EXPANDING:
					{
						activity.hideRefreshProgress();
						break;
					}
					default:
						break;
				}
			}
		}
	}
}
