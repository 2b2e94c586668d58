/*
 * Forwards playback service broadcasts to the list activity, but only while the service plays a
 * list that matches the activity's own playlist. State changes redraw the rows, position updates
 * move the seek bar and the time text, and errors replace the status text.
 */
package com.mivorio.dev128364.app353262;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast8300$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast8300 activity;
	
	public Podcast8300$AudioServiceReceiver(final Podcast8300 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if (activity.isPlayingPlaylist()) {
			if ("com.mivorio.dev128364.app353262.broadcast.STATE_CHANGED".equals(action)) {
				final String state = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.STATE");
				final int playMode = intent.getIntExtra("com.mivorio.dev128364.app353262.extra.PLAYER_TYPE", 0);
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			} else if ("com.mivorio.dev128364.app353262.broadcast.POSITION_CHANGED".equals(action)) {
				// The activity sets seekBar to null in onStop, so position updates after that are
				// dropped; the position is shown both as bar progress and as formatted time.
				if (activity.seekBar != null) {
					final int seekPosition = intent.getIntExtra("com.mivorio.dev128364.app353262.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(TimeFormat.formatTime(seekPosition));
				}
			} else if ("com.mivorio.dev128364.app353262.broadcast.ERROR".equals(action)) {
				final String error = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.ERROR_MESSAGE");
				if (error != null) {
					activity.setStatusText(error);
				}
			}
		}
	}
	
}
