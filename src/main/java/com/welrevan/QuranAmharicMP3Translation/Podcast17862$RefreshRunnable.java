/*
 * Makes the list adapter re-read its data so that every row redraws; nothing happens if the screen
 * has no adapter yet.
 */
package com.welrevan.QuranAmharicMP3Translation;

import android.widget.BaseAdapter;

/**
 * Redraws the list.
 */
public class Podcast17862$RefreshRunnable implements Runnable {

	final Podcast17862 podcast;

	public Podcast17862$RefreshRunnable(Podcast17862 _podcast) {
		podcast = _podcast;
	}

	@Override
	public void run() {
		BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
