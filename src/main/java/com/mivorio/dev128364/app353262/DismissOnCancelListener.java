/*
 * Clears showingTrackInfo on the owning Podcast8299 when the dialog is cancelled, the same effect
 * ClearFlagClickListener has for a button.
 */
package com.mivorio.dev128364.app353262;

import android.content.DialogInterface;

final class DismissOnCancelListener implements DialogInterface.OnCancelListener
{
	final Podcast8299 podcast;
	
	DismissOnCancelListener(Podcast8299 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		podcast.showingTrackInfo = false;
	}
}
