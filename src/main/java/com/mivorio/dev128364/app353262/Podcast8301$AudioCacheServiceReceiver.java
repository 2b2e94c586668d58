/*
 * Reacts to audio cache service broadcasts for the list activity, which passes itself in and whose
 * fields this receiver reads and writes directly. Status changes redraw the list rows. A finished
 * or already cached download of a playlist item starts playback when the broadcast carries
 * autoplay. Deleting a playlist item's file shows a notice, loading the activity's cache file
 * starts a sync task, and errors that carry a message appear as a toast. The activity registers
 * this receiver in onStart and unregisters it in onStop, so it only runs while the activity is
 * started.
 */
package com.mivorio.dev128364.app353262;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast8301$AudioCacheServiceReceiver extends BroadcastReceiver
{
	/**
	 * Activity whose playlist, services, list adapter and cache task this receiver uses; set once
	 * by the constructor.
	 */
	final Podcast8301 activity;
	
	public Podcast8301$AudioCacheServiceReceiver(Podcast8301 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev128364.app353262.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
			// The adapter is null until refreshList installs one, so the check guards early
			// broadcasts.
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
		else if ("com.mivorio.dev128364.app353262.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev128364.app353262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{
			// If the downloaded item is in the playlist and autoplay was requested, play it.
			String fromUri = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");

			if (fromUri != null && fromUri.length() > 0)
			{
				// -1 means not found; it stays -1 while no playlist has loaded, which skips
				// autoplay.
				int itemIndex = -1;
				if (activity.playlist != null)
				{
					itemIndex = activity.playlist.indexOfUri(fromUri);
				}

				if (itemIndex != -1)
				{
					if (intent.getBooleanExtra("com.mivorio.dev128364.app353262.extra.AUTOPLAY", false))
					{
						// When the player service is bound, it gets the activity's playlist first
						// so the index sent below refers to the same list; when unbound, only the
						// start intent goes out and startPlayerService binds afterwards.
						if (activity.audioService != null)
						{
							activity.audioService.setPlaylist(activity.playlist);
							activity.audioService.syncPlaylist();
							activity.audioService.setActive(true);
						}

						// Explicit play request to AudioService carrying the index found above;
						// for example, a download of the third playlist item sends TRACK_INDEX 2.
						Intent startIntent = new Intent("com.mivorio.dev128364.app353262.audio.action.PLAY", null, activity, AudioService.class);
						startIntent.putExtra("com.mivorio.dev128364.app353262.extra.TRACK_INDEX", itemIndex);
						startIntent.putExtra("com.mivorio.dev128364.app353262.extra.PLAYER_TYPE", 2);
						activity.startService(startIntent);
						activity.startPlayerService();
					}
				}
			}
		}
		else if ("com.mivorio.dev128364.app353262.AudioCache.broadcast.DELETED".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0)
			{
				if (activity.playlist != null && activity.playlist.indexOfUri(fromUri) != -1)
				{
					Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			}
		}
		else if ("com.mivorio.dev128364.app353262.AudioCache.broadcast.LOADED".equals(action))
		{
			// Once the cache file is loaded, sync it with the playlist.
			String fileName = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FILENAME");
			// Only the broadcast for this activity's own cache file triggers a sync; loads of
			// other files are ignored.
			if (fileName != null && fileName.equals("Podcast8301_cache.dat"))
			{
				// The task is kept on the activity so onStop can cancel it.
				activity.cacheLoadTask = new CacheSyncTask(activity);
				if (activity.cacheLoadTask != null)
				{
					activity.cacheLoadTask.execute();
				}
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
		else if (!"com.mivorio.dev128364.app353262.AudioCache.broadcast.CANCELLED".equals(action) && "com.mivorio.dev128364.app353262.AudioCache.broadcast.ERROR".equals(action))
		{
			// An absent or empty message is ignored rather than shown as a blank toast.
			String errorMessage = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.ERROR_MESSAGE");
			if (errorMessage != null && errorMessage.length() > 0)
			{
				Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}
}
