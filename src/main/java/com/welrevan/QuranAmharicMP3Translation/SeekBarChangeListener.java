package com.welrevan.QuranAmharicMP3Translation;

import android.widget.SeekBar;

/**
 * Shows the time under the thumb while the user drags, and seeks the service there on release
 * when it is on the shown track. Otherwise the seek bar keeps the position for the next play.
 */
public class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
	final Podcast17862_Episode episode;

	public SeekBarChangeListener(Podcast17862_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			episode.setCurrentTime(TimeFormatter.formatTime(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		episode.seeking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		episode.seeking = false;
		if (episode.isServicePlayingTrack()) {
			episode.audioService.seekTo(seekBar.getProgress());
		}
	}
}
