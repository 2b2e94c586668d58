package com.mivorio.dev128364.app353262;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists handed back by the manager. LOADED and EXPANDED replace the screen's playlist,
 * NOT_LOADED starts an expansion, and an ERROR with ERROR_EXPANDING stops the spinner.
 */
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
		String s = intent.getAction();
		if("com.mivorio.dev128364.app353262.Podcast8299.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(s))
		{
			boolean flag;
			// Evaluated before activity.playlist is replaced, because it compares against the old
			// list. It is true when the service has no playlist or holds the old one, and false
			// when there is no service.
			if(activity.audioService == null || (activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist)))
				flag = false;
			else
				flag = true;
			RepeatMode repeatmode = RepeatMode.OFF;
			PlaybackOrder playbackorder = activity.getPlaybackOrder();
			// The loaded list gets repeat OFF and the current playback order, is synced with the
			// service and is saved back through savePlaylist.
			Playlist loaded = Podcast8299_PlaylistManager.getLoadedPlaylist();
			if(loaded != null)
			{
				activity.playlist = loaded;
				activity.playlist.setRepeatMode(repeatmode);
				activity.playlist.setPlaybackOrder(playbackorder);
				activity.syncPlaylistWithService(activity.playlist);
				activity.updateListView(activity.getListView());
				activity.savePlaylist();
				if(flag)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				activity.invalidateOptionsMenu();
			}
		} else
		if("com.mivorio.dev128364.app353262.Podcast8299.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(s))
			activity.expandPlaylist();
		else
		if("com.mivorio.dev128364.app353262.Podcast8299.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(s))
		{
			boolean flag1;
			if(activity.audioService == null || (activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist)))
				flag1 = false;
			else
				flag1 = true;
			RepeatMode repeatmode1 = RepeatMode.OFF;
			PlaybackOrder playbackorder1 = activity.getPlaybackOrder();
			// Same as LOADED but without saving. The spinner is hidden even when the manager
			// returned no playlist.
			Playlist expanded = Podcast8299_PlaylistManager.getLoadedPlaylist();
			if(expanded != null)
			{
				activity.playlist = expanded;
				activity.playlist.setRepeatMode(repeatmode1);
				activity.playlist.setPlaybackOrder(playbackorder1);
				activity.syncPlaylistWithService(activity.playlist);
				activity.updateListView(activity.getListView());
				if(flag1)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				activity.invalidateOptionsMenu();
			}
			activity.hideProgress();
		} else
		if(!"com.mivorio.dev128364.app353262.Podcast8299.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(s) && "com.mivorio.dev128364.app353262.Podcast8299.PlaylistManager.broadcast.ERROR".equals(s))
		{
			String status = intent.getStringExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.STATUS");
			if(status != null)
			{
				// PlaylistStatus.valueOf throws IllegalArgumentException for a status string that
				// is not an enum name.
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
