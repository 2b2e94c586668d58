/*
 * Reacts to broadcasts from the audio cache service for the podcast list activity, and reads and
 * changes that activity's playlist, bound services and list adapter directly. Status changes
 * redraw the rows. A finished or already cached download can start playback of its track.
 * Deletions and error messages become toasts, and a loaded cache file starts a cache refresh.
 */
package com.mivorio.dev128364.app353262;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast8300$AudioCacheServiceReceiver
extends BroadcastReceiver {
	/**
	 * Activity that every branch reads from; the activity creates and registers this receiver in
	 * its onStart and unregisters it in its onStop.
	 */
	final Podcast8300 activity;
	
	public Podcast8300$AudioCacheServiceReceiver(final Podcast8300 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// STATUS_CHANGE only redraws the rows; the adapter stays null until the activity's
		// refreshList first sets one.
		if ("com.mivorio.dev128364.app353262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			final BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev128364.app353262.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev128364.app353262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			final String fromUri = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				int index = -1;
				if (this.activity.playlist != null) {
					index = this.activity.playlist.indexOfUri(fromUri);
				}
				// Playback starts only when the uri is in the activity's current playlist and the
				// broadcast carries AUTOPLAY true; a download without it leaves playback alone.
				if (index != -1 
						&& intent.getBooleanExtra("com.mivorio.dev128364.app353262.extra.AUTOPLAY", false)) {
					// The service gets this playlist, synced and activated, before the play intent
					// goes out, so TRACK_INDEX is resolved against this list's order.
					if (this.activity.audioService != null) {
						this.activity.audioService.setPlaylist(this.activity.playlist);
						this.activity.audioService.syncPlaylist();
						this.activity.audioService.setActive(true);
					}
					// Player type 2 is the same value the activity sends from onClick and
					// startAudioService.
					final Intent audioIntent = new Intent("com.mivorio.dev128364.app353262.audio.action.PLAY", null,
							this.activity, AudioService.class);
					audioIntent.putExtra("com.mivorio.dev128364.app353262.extra.TRACK_INDEX", index);
					audioIntent.putExtra("com.mivorio.dev128364.app353262.extra.PLAYER_TYPE", 2);
					this.activity.startService(audioIntent);
					// startAudioService binds only when no binding is held or pending, so it does
					// nothing once the service is bound.
					this.activity.startAudioService();
				}
			}
		} else if ("com.mivorio.dev128364.app353262.AudioCache.broadcast.DELETED".equals(action)) {
			final String fromUri = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");
			// Only report deletions of items in this playlist.
			if (fromUri != null && fromUri.length() > 0) {
				if (this.activity.playlist != null && 
						this.activity.playlist.indexOfUri(fromUri) != -1) {
					Toast.makeText(this.activity, R.string.downloaded_file_deleted,
							Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.mivorio.dev128364.app353262.AudioCache.broadcast.LOADED".equals(action)) {
			final String fileName = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FILENAME");
			// Only the cache file named here starts a refresh; LOADED broadcasts for other files
			// are ignored.
			if (fileName != null && fileName.equals("Podcast8300_cache.dat")) {
				this.activity.startCacheRefresh();
		        final BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
		        if (adapter != null) adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev128364.app353262.AudioCache.broadcast.ERROR".equals(action)) {
			final String text = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.ERROR_MESSAGE");
			// A null or empty error message shows nothing.
			if (text != null && text.length() > 0) {
				Toast.makeText(this.activity, text, Toast.LENGTH_LONG).show();
			}
		}
	}
	
}
