/*
 * When the dialog is cancelled, cancels any pending task with interruption, clears the pending
 * track-info item and task reference, and removes dialog id 3.
 */
package com.mivorio.dev128364.app353262;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener
{
	final Podcast8299 podcast;
	
	CancelTaskListener(Podcast8299 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if(podcast.pendingTask != null)
		{
			podcast.pendingTask.cancel(true);
			podcast.trackInfoItem = null;
			podcast.pendingTask = null;
			podcast.removeDialog(3);
		}
	}
}
