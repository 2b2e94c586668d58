/*
 * Mirrors playback broadcasts from the audio service onto the list activity, but only while the
 * activity's playlist matches the one the service holds. State changes redraw the list, position
 * changes move the seek bar and the elapsed-time label, and errors replace the track title with
 * the message.
 */
package com.mivorio.dev128364.app353262;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast8299$AudioServiceReceiver extends BroadcastReceiver
{
	final Podcast8299 activity;

	public Podcast8299$AudioServiceReceiver(Podcast8299 podcast8299)
	{
		super();
		activity = podcast8299;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Broadcasts about another playlist are dropped, so a different list's progress does not
		// land on this screen's seek bar.
		if(activity.isPlaylistPlaying())
		{
			if("com.mivorio.dev128364.app353262.broadcast.STATE_CHANGED".equals(action))
			{
				intent.getStringExtra("com.mivorio.dev128364.app353262.extra.STATE");
				intent.getIntExtra("com.mivorio.dev128364.app353262.extra.PLAYER_TYPE", 0);
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if(adapter != null)
					adapter.notifyDataSetChanged();
			} else
			if("com.mivorio.dev128364.app353262.broadcast.POSITION_CHANGED".equals(action))
			{
				// The seek bar is null after onStop clears it, and then the time label is not
				// updated either.
				if(activity.seekBar != null)
				{
					int position = intent.getIntExtra("com.mivorio.dev128364.app353262.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					String time = TimeFormat.formatTime(position);
					// The label view is looked up on first use and cached in the activity field.
					if(activity.currentTimeView == null)
						activity.currentTimeView = (TextView)activity.findViewById(R.id.time_current);
					if(activity.currentTimeView != null)
						activity.currentTimeView.setText(time);
				}
			} else
			if("com.mivorio.dev128364.app353262.broadcast.ERROR".equals(action))
			{
				String message = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.ERROR_MESSAGE");
				if(message != null)
				{
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
