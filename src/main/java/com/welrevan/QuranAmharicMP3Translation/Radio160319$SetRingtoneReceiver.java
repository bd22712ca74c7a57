package com.welrevan.QuranAmharicMP3Translation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio160319$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio160319 activity;

    public Radio160319$SetRingtoneReceiver(Radio160319 activity) {
        this.activity = activity;
    }

    /**
	 * Responds when the ringtone is set or when setting it failed.
	 * @param context the Context in which the receiver is running
	 * @param intent the intent being received
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Both known actions are matched, but neither changes the activity, and other actions are
		// ignored as well.
		String action = intent.getAction();
		if ("com.welrevan.QuranAmharicMP3Translation.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.welrevan.QuranAmharicMP3Translation.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
