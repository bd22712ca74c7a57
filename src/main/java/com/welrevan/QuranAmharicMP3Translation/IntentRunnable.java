package com.welrevan.QuranAmharicMP3Translation;

import android.content.Intent;

/**
 * Starts Podcast17861's prepared intent (the episode screen) when the transition runs it.
 */
public class IntentRunnable implements Runnable {
	final Podcast17861 activity;
	final Intent intent;

	public IntentRunnable(Podcast17861 activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public void run() {
		activity.startActivity(intent);
	}
}
