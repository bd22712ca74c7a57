package com.welrevan.QuranAmharicMP3Translation;

import android.widget.ScrollView;

/**
 * Scrolls Podcast17861's track info dialog to the offset saved with the instance state (0 for
 * newly shown info), after the description has been laid out.
 */
public class ScrollToEndRunnable implements Runnable {
	final Podcast17861 activity;
	final ScrollView scrollView;

	public ScrollToEndRunnable(Podcast17861 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
