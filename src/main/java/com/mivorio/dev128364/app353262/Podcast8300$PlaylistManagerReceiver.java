/*
 * Applies the playlist manager service's results to the list activity. A loaded or expanded
 * playlist replaces the activity's playlist with repeat off and the previous playback order, is
 * merged into the audio service, and redraws the list and menu. A failed load falls back to
 * expanding from the resource arrays, and an expansion result or expansion error dismisses the
 * refresh progress.
 */
package com.mivorio.dev128364.app353262;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast8300$PlaylistManagerReceiver
extends BroadcastReceiver {
	final Podcast8300 activity;
	
	public Podcast8300$PlaylistManagerReceiver(final Podcast8300 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev128364.app353262.Podcast8300.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Hand the new list to the service if it plays this playlist or none.
			final boolean updateService = (activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().matches(activity.playlist)));
			final RepeatMode repeatMode = RepeatMode.OFF;
			// Read before the playlist is swapped, so the new list keeps the old list's order,
			// else the service's, else SEQUENTIAL.
			final PlaybackOrder playbackOrder = activity.getPlaybackOrder();
			// getLoadedPlaylist reads the manager's static slot; a null result leaves the
			// activity's list, the service and the menu untouched.
			final Playlist playlist = Podcast8300_PlaylistManager.getLoadedPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaybackOrder(playbackOrder);
				activity.adoptPlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				// Only this branch saves; expandPlaylist already asks the manager to save after
				// expanding.
				activity.savePlaylist();
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				activity.invalidateOptionsMenu();
			}
		} else if("com.mivorio.dev128364.app353262.Podcast8300.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A saved list that could not be loaded is rebuilt from the resource arrays, and the
			// result comes back as PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		} else if("com.mivorio.dev128364.app353262.Podcast8300.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same merge as the loaded branch, again worked out before activity.playlist is
			// replaced.
			final boolean updateService = (activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().matches(activity.playlist)));
			final RepeatMode repeatMode = RepeatMode.OFF;
			final PlaybackOrder playbackOrder = activity.getPlaybackOrder();
			final Playlist playlist = Podcast8300_PlaylistManager.getLoadedPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaybackOrder(playbackOrder);
				activity.adoptPlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				activity.invalidateOptionsMenu();
			}
			// Dismiss the progress indicator
			activity.hideProgress();
		} else if ("com.mivorio.dev128364.app353262.Podcast8300.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String status = intent.getStringExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.STATUS");
			if (status != null) {
				// Enum.valueOf throws IllegalArgumentException for a name outside PlaylistStatus;
				// only ERROR_EXPANDING has an effect, dismissing the progress that expandPlaylist
				// showed.
				final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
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
