package com.welrevan.QuranAmharicMP3Translation;

/**
 * ProgressTicker's tick: while the service plays this screen's playlist, shows its position in
 * the time view that startProgressTicker made visible. Stopped or paused players keep what the
 * state receiver set.
 */
public class ProgressTickCallback implements Runnable {
	final Radio160319 activity;

	public ProgressTickCallback(Radio160319 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		AudioService service = this.activity.mAudioService;
		if (service != null && this.activity.isPlaylistPlaying() && service.isPlaying()) {
			int position = service.getPosition();
			if (position != -1) {
				this.activity.setCurrentTime(Radio160319.formatPosition(position));
			}
		}
	}
}
