package com.welrevan.QuranAmharicMP3Translation;

import android.widget.SeekBar;

/**
 * Posted on the seek bar by updateSeekBar while the service plays: shows the service's position,
 * and updateSeekBar posts it again. While the user drags the seek bar the position is left alone.
 */
public class ProgressUpdater implements Runnable {
	final Podcast17862_Episode episode;

	public ProgressUpdater(Podcast17862_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void run() {
		SeekBar seekBar = episode.getSeekBar();
		if (seekBar == null) {
			return;
		}
		// updateSeekBar is called from several places, each posting this again: drop the other
		// pending copies so only one update runs a second.
		seekBar.removeCallbacks(this);
		if (episode.seeking) {
			seekBar.postDelayed(this, 1000);
		} else {
			episode.updateSeekBar();
		}
	}
}
