package com.welrevan.QuranAmharicMP3Translation;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;

import java.io.IOException;

/**
 * AudioService's MediaPlayer, which keeps track of its state so that calls are made only where
 * MediaPlayer accepts them. Its state: Stopped until prepareAsync and after an error or release,
 * Preparing until prepared, Paused once prepared and after pause or the end of the track, Playing
 * after start. Its events go on to the service.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {
	private final MediaPlayer mediaPlayer = new MediaPlayer();
	private final AudioService service;
	private PlayerState state = PlayerState.Stopped;

	AudioPlayer(AudioService service) {
		this.service = service;
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Keeps the CPU running while playing with the screen off.
		mediaPlayer.setWakeMode(service, PowerManager.PARTIAL_WAKE_LOCK);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
	}

	public boolean canPerform(MediaPlayerAction action) {
		if (action == MediaPlayerAction.PAUSE) {
			return state == PlayerState.Playing;
		}
		return state == PlayerState.Playing || state == PlayerState.Paused;
	}

	/**
	 * A file path or an http address.
	 */
	void setDataSource(String path) throws IOException {
		mediaPlayer.setDataSource(path);
	}

	void setDataSource(AssetFileDescriptor asset) throws IOException {
		mediaPlayer.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
		asset.close();
	}

	void prepareAsync() {
		state = PlayerState.Preparing;
		mediaPlayer.prepareAsync();
	}

	void start() {
		mediaPlayer.start();
		state = PlayerState.Playing;
	}

	void pause() {
		mediaPlayer.pause();
		state = PlayerState.Paused;
	}

	public void seekTo(int position) {
		mediaPlayer.seekTo(position);
	}

	boolean isPlaying() {
		return state == PlayerState.Playing;
	}

	int getCurrentPosition() {
		return mediaPlayer.getCurrentPosition();
	}

	int getDuration() {
		return mediaPlayer.getDuration();
	}

	void setVolume(float volume) {
		mediaPlayer.setVolume(volume, volume);
	}

	void release() {
		state = PlayerState.Stopped;
		mediaPlayer.release();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		state = PlayerState.Paused;
		service.onPrepared(mp);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		state = PlayerState.Paused;
		service.onCompletion(mp);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		state = PlayerState.Stopped;
		return service.onError(mp, what, extra);
	}
}
