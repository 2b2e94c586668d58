/*
 * Dialog button handler whose one action is to clear showingTrackInfo on the owning Podcast8299;
 * which button was pressed is ignored.
 */
package com.mivorio.dev128364.app353262;

import android.content.DialogInterface;

final class ClearFlagClickListener implements DialogInterface.OnClickListener
{
	final Podcast8299 podcast;
	
	ClearFlagClickListener(Podcast8299 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		podcast.showingTrackInfo = false;
	}
}
