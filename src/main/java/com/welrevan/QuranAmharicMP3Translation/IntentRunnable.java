package com.welrevan.QuranAmharicMP3Translation;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts a list screen's prepared intent (the episode screen) when the transition runs it.
 */
public class IntentRunnable implements Runnable {
	final Activity activity;
	final Intent intent;

	public IntentRunnable(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public void run() {
		activity.startActivity(intent);
	}
}
