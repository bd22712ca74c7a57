package com.welrevan.QuranAmharicMP3Translation;

import android.view.View;
import android.widget.TextView;

/**
 * ProgressTicker's tick while playback is paused: blinks the current time. stopProgressTicker
 * makes the time visible again.
 */
public class ProgressTickerCallback implements Runnable {
	final Podcast17862_Episode episode;

	public ProgressTickerCallback(Podcast17862_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void run() {
		TextView timeText = episode.currentTimeText;
		if (timeText != null) {
			timeText.setVisibility(timeText.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
		}
	}
}
