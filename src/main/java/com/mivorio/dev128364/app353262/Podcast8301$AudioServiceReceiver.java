/*
 * Updates the list activity from player service broadcasts, but only while the service holds a
 * playlist matching the activity's own, as isCurrentPlaylistPlaying checks on every broadcast.
 * State changes redraw the list rows, position changes move the seek bar and the current-time
 * label, and errors replace the track title with the message. The other registered actions are
 * received but change nothing.
 */
package com.mivorio.dev128364.app353262;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast8301$AudioServiceReceiver extends BroadcastReceiver
{
	final Podcast8301 activity;
	
	public Podcast8301$AudioServiceReceiver(Podcast8301 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Checked once per broadcast; an unbound service or a null playlist makes it false, and
		// the broadcast is dropped.
		boolean sameTrackPlaying = activity.isCurrentPlaylistPlaying();

		if (sameTrackPlaying)
		{
			// Can update status messages and update playback buttons.
			if ("com.mivorio.dev128364.app353262.broadcast.STATE_CHANGED".equals(action))
			{
				intent.getStringExtra("com.mivorio.dev128364.app353262.extra.STATE");
				intent.getIntExtra("com.mivorio.dev128364.app353262.extra.PLAYER_TYPE", 0);

				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev128364.app353262.broadcast.POSITION_CHANGED".equals(action))
			{
				// onStop clears the seek bar reference, so position updates are skipped until it
				// is set again.
				if (activity.seekBar != null)
				{
					// A missing extra defaults to 0; the same value drives both the bar and the
					// formatted label.
					int seekPosition = intent.getIntExtra("com.mivorio.dev128364.app353262.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);

					String currentTime = TimeFormat.formatTime(seekPosition);

					// The label view is looked up lazily and cached on the activity for later
					// broadcasts.
					if (activity.timeCurrentView == null)
					{
						activity.timeCurrentView = (TextView)activity.findViewById(R.id.time_current);
					}
					if (activity.timeCurrentView != null)
					{
						activity.timeCurrentView.setText(currentTime);
					}
				}
			}
			else if ("com.mivorio.dev128364.app353262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				// Nothing shown in the list for this broadcast.
			}
			else if ("com.mivorio.dev128364.app353262.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev128364.app353262.broadcast.ERROR".equals(action))
			{
				String message = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.ERROR_MESSAGE");
				if (message != null)
				{
					// setTrackTitle also stores the text as statusText, so the error survives
					// recreation through onSaveInstanceState.
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
