/*
 * Passes AudioManager's focus callbacks on to AudioService: requestFocus asks for lasting focus
 * with this object as the listener, and each later change is reduced to one of the three
 * AudioFocus states.
 */
package com.welrevan.QuranAmharicMP3Translation;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and abandons audio focus for AudioService and tells it when focus changes.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	private final AudioService service;
	private final AudioManager audioManager;

	public AudioFocusHelper(AudioService service) {
		this.service = service;
		audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * @return whether focus was granted
	 */
	public boolean requestFocus(int stream) {
		// Any result other than granted gives false.
		return audioManager.requestAudioFocus(this, stream, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	public void abandonFocus() {
		audioManager.abandonAudioFocus(this);
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			service.onAudioFocusChanged(AudioFocus.Focused);
		} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
			service.onAudioFocusChanged(AudioFocus.NoFocusCanDuck);
		} else {
			service.onAudioFocusChanged(AudioFocus.NoFocusNoDuck);
		}
	}
}
