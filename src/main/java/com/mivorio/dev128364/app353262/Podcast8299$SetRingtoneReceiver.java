/*
 * Receives the ringtone service's result broadcasts for the activity. onReceive reads the action
 * and compares it with the RINGTONE_SET and ERROR actions, and the constructor keeps the activity
 * it is given.
 */
package com.mivorio.dev128364.app353262;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast8299$SetRingtoneReceiver extends BroadcastReceiver
{
	final Podcast8299 activity;

	public Podcast8299$SetRingtoneReceiver(Podcast8299 podcast8299)
	{
		super();
		activity = podcast8299;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if(!"com.mivorio.dev128364.app353262.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"com.mivorio.dev128364.app353262.SetRingtoneService.ERROR".equals(action);
		}
	}
}
