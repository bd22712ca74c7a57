package com.welrevan.QuranAmharicMP3Translation;

/**
 * Runs a playlist refresh left pending in Podcast17861.pendingRefresh, once.
 */
public class PendingRunnable implements Runnable {
	final Podcast17861 activity;

	public PendingRunnable(Podcast17861 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.pendingRefresh) {
			activity.pendingRefresh = false;
			activity.expandPlaylist();
		}
	}
}
