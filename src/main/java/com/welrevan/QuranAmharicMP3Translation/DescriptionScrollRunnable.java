package com.welrevan.QuranAmharicMP3Translation;

import android.widget.ScrollView;

/**
 * Scrolls the track info dialog back to the offset saved with the instance state.
 */
public class DescriptionScrollRunnable implements Runnable {
	final Radio160319 activity;
	final ScrollView scrollView;

	public DescriptionScrollRunnable(Radio160319 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		this.scrollView.scrollTo(0, this.activity.mTrackInfoScrollY);
	}
}
