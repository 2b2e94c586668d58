/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * Podcast8299 activity as context.
 */
package com.mivorio.dev128364.app353262;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable
{
	final Podcast8299 podcast;
	
	TrackInfoErrorRunnable(Podcast8299 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void run()
	{
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
