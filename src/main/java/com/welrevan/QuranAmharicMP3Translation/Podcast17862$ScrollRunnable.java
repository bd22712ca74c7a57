package com.welrevan.QuranAmharicMP3Translation;

import android.widget.ScrollView;

/**
 * Puts the track info dialog back at the scroll offset it had before recreation.
 */
public class Podcast17862$ScrollRunnable implements Runnable {

	final Podcast17862 podcast;
	final ScrollView scrollView;

	public Podcast17862$ScrollRunnable(Podcast17862 _podcast, ScrollView _scrollView) {
		podcast = _podcast;
		scrollView = _scrollView;
	}

	@Override
	public void run() {
		scrollView.scrollTo(0, podcast.trackInfoScrollY);
	}
}
