package com.welrevan.QuranAmharicMP3Translation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio160319$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio160319 activity;

	/**
	 * Processes intents from the audio cache service.
	 * @param context the Context in which the receiver is running
	 * @param intent the intent being received.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent is not inspected, and the activity field is not read here.
		Radio160319.isCacheEnabled();
	}

}
