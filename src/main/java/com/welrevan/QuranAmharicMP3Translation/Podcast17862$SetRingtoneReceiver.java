/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts while Podcast17862 is
 * started, and takes no action on either, so the screen gives no feedback when a ringtone is set
 * or fails.
 */
package com.welrevan.QuranAmharicMP3Translation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17862$SetRingtoneReceiver extends BroadcastReceiver {

	final Podcast17862 podcast;

	public Podcast17862$SetRingtoneReceiver(Podcast17862 _podcast) {
		podcast = _podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// No action is taken for these broadcasts.
		if ("com.welrevan.QuranAmharicMP3Translation.SetRingtoneService.RINGTONE_SET"
				.equals(action)) {
		} else if ("com.welrevan.QuranAmharicMP3Translation.SetRingtoneService.ERROR"
				.equals(action)) {
		}
	}
}
