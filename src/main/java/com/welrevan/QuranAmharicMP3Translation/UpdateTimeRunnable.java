package com.welrevan.QuranAmharicMP3Translation;

/**
 * Refreshes the now-playing display; refreshNowPlaying posts this again after a second while the
 * service plays.
 */
public class UpdateTimeRunnable implements Runnable {
	final Radio160319 activity;

	public UpdateTimeRunnable(Radio160319 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.refreshNowPlaying();
	}
}
