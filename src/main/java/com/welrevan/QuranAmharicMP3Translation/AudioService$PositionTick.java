package com.welrevan.QuranAmharicMP3Translation;

/**
 * AudioService's tick while playing: tells the position of the track once it is ready.
 */
public class AudioService$PositionTick implements Runnable {
	final AudioService service;

	public AudioService$PositionTick(AudioService service) {
		this.service = service;
	}

	@Override
	public void run() {
		if (service.isReady()) {
			service.onTrackProgress(service.getCurrentFile(), service.getPosition());
		}
	}
}
