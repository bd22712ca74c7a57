package com.welrevan.QuranAmharicMP3Translation;

/**
 * ProgressTicker's tick: while the service plays this screen's playlist, shows its position on the
 * seek bar and in the time view, as a POSITION_CHANGED broadcast does.
 */
public class Podcast17862$PlaylistLoaderListener implements Runnable {

	final Podcast17862 podcast;

	public Podcast17862$PlaylistLoaderListener(Podcast17862 _podcast) {
		podcast = _podcast;
	}

	@Override
	public void run() {
		if (podcast.isPlaylistPlaying() && podcast.progressSeekBar != null) {
			int position = podcast.audioService.getPosition();
			podcast.progressSeekBar.setProgress(position);
			podcast.setCurrentTimeText(TimeFormatter.formatTime(position));
		}
	}
}
