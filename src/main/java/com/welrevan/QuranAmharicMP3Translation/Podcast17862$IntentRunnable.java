package com.welrevan.QuranAmharicMP3Translation;

import android.content.Intent;

/**
 * Starts the episode screen.
 */
public class Podcast17862$IntentRunnable implements Runnable {

	final Podcast17862 podcast;
	final Intent intent;

	public Podcast17862$IntentRunnable(Podcast17862 _podcast, Intent _intent) {
		podcast = _podcast;
		intent = _intent;
	}

	@Override
	public void run() {
		podcast.startActivity(intent);
	}
}
