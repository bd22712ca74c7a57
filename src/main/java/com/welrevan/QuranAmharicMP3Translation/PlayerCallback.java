package com.welrevan.QuranAmharicMP3Translation;

/**
 * Podcast17861's ProgressTicker tick: while the service plays this screen's playlist, moves the
 * seek bar and the time text to the player's position, as the POSITION_CHANGED broadcast does.
 * Like that broadcast, it does nothing without a seek bar.
 */
public class PlayerCallback implements Runnable {
	final Podcast17861 activity;

	public PlayerCallback(Podcast17861 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.seekBar != null && activity.isPlayingThisPlaylist() && activity.audioService.isPlaying()) {
			int position = activity.audioService.getPosition();
			activity.seekBar.setProgress(position);
			activity.setCurrentTimeText(TimeFormatter.formatTime(position));
		}
	}
}
