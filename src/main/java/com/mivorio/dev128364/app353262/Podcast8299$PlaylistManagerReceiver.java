/*
 * Applies results from the playlist manager service to the activity. A loaded or expanded playlist
 * replaces the activity's playlist, gets repeat mode OFF and the current playback order, is handed
 * to the audio service and is redrawn in the list. A load that finds nothing triggers an expansion
 * instead. A loaded playlist is saved back at once and an expanded one is not. The spinner that
 * expandPlaylist starts is hidden when expansion finishes or reports ERROR_EXPANDING.
 */
package com.mivorio.dev128364.app353262;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast8299$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Podcast8299 activity;

	public Podcast8299$PlaylistManagerReceiver(Podcast8299 podcast8299)
	{
		super();
		activity = podcast8299;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if("com.mivorio.dev128364.app353262.Podcast8299.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			boolean updateService;
			// Decided before the playlist field is replaced. The service later gets the new list
			// only when it is bound and either has no playlist or holds one that matches the old
			// list, so a service busy with a different list keeps that list.
			if(activity.audioService == null || (activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist)))
				updateService = false;
			else
				updateService = true;
			RepeatMode repeatMode = RepeatMode.OFF;
			// Read before the field changes, so the order carried over is the old playlist's, or
			// the service's, or SEQUENTIAL when neither exists.
			PlaybackOrder playbackOrder = activity.getPlaybackOrder();
			// The manager passes its result through a static slot rather than the intent; null
			// leaves the old playlist in place.
			Playlist loaded = Podcast8299_PlaylistManager.getLoadedPlaylist();
			if(loaded != null)
			{
				activity.playlist = loaded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaybackOrder(playbackOrder);
				activity.syncPlaylistWithService(activity.playlist);
				activity.updateListView(activity.getListView());
				// Sends a SAVE request, which puts this playlist back into the manager's static
				// slot before the service starts.
				activity.savePlaylist();
				if(updateService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				// Rebuilds the options menu so onPrepareOptionsMenu re-checks the
				// goto-current-track item against the new playlist.
				activity.invalidateOptionsMenu();
			}
		} else
		if("com.mivorio.dev128364.app353262.Podcast8299.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			activity.expandPlaylist();
		else
		if("com.mivorio.dev128364.app353262.Podcast8299.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean updateService;
			if(activity.audioService == null || (activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist)))
				updateService = false;
			else
				updateService = true;
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaybackOrder playbackOrder = activity.getPlaybackOrder();
			Playlist expanded = Podcast8299_PlaylistManager.getLoadedPlaylist();
			if(expanded != null)
			{
				activity.playlist = expanded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaybackOrder(playbackOrder);
				activity.syncPlaylistWithService(activity.playlist);
				activity.updateListView(activity.getListView());
				if(updateService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				activity.invalidateOptionsMenu();
			}
			// Runs even when no playlist came back, so the spinner stops either way.
			activity.hideProgress();
		} else
		if(!"com.mivorio.dev128364.app353262.Podcast8299.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev128364.app353262.Podcast8299.PlaylistManager.broadcast.ERROR".equals(action))
		{
			// The status must be a PlaylistStatus constant name, since valueOf throws
			// IllegalArgumentException otherwise. Only ERROR_EXPANDING has an effect, and a
			// PLAYLIST_SAVED broadcast matches no branch.
			String status = intent.getStringExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.STATUS");
			if(status != null)
			{
				switch(PlaylistStatus.valueOf(status))
				{
				case ERROR_EXPANDING:
					activity.hideProgress();
					break;

				default:
					break;
				}
			}
		}
	}
}
