/*
 * Listens for the result broadcasts of the ringtone service that setRingtone starts; both the
 * success and error actions are matched, but neither changes the activity.
 */
package com.mivorio.dev128364.app353262;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast8301$SetRingtoneReceiver extends BroadcastReceiver
{
	final Podcast8301 activity;
	
	public Podcast8301$SetRingtoneReceiver(Podcast8301 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// No feedback is shown for these broadcasts.
		if ("com.mivorio.dev128364.app353262.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.mivorio.dev128364.app353262.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}
