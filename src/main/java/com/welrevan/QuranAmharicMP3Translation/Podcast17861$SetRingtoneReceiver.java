/*
 * Listens for SetRingtoneService's RINGTONE_SET and ERROR broadcasts while the list screen is
 * started. onReceive only reads the action and changes no state of the activity.
 */
package com.welrevan.QuranAmharicMP3Translation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17861$SetRingtoneReceiver extends BroadcastReceiver {
	final Podcast17861 activity;

	public Podcast17861$SetRingtoneReceiver(Podcast17861 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context,
			Intent intent) {
		String action = intent.getAction();
		if (!"com.welrevan.QuranAmharicMP3Translation.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.welrevan.QuranAmharicMP3Translation.SetRingtoneService.ERROR".equals(action);
		}
	}
}
