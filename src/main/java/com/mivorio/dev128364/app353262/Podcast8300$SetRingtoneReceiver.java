/*
 * Listens for the two result broadcasts of the ringtone service, which the activity registers for
 * in onStart; it reads and compares the action but changes no state and shows nothing.
 */
package com.mivorio.dev128364.app353262;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast8300$SetRingtoneReceiver extends BroadcastReceiver {
		final Podcast8300 activity;
		
		public Podcast8300$SetRingtoneReceiver(final Podcast8300 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String actionName = intent.getAction();
			if (!"com.mivorio.dev128364.app353262.SetRingtoneService.RINGTONE_SET".equals(actionName)) {
				"com.mivorio.dev128364.app353262.SetRingtoneService.ERROR".equals(actionName);
			}
		}
	
	}
