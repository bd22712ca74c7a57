package com.welrevan.QuranAmharicMP3Translation;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Once AudioService is bound, redraws the shown episode so it mirrors the service's state, as
 * loadTrack and updateSeekBar do when the service is known.
 */
public class AudioServiceConnection2 implements ServiceConnection {
	final Podcast17862_Episode episode;

	public AudioServiceConnection2(Podcast17862_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		episode.audioService = (AudioService) ((AudioCacheBinder) binder).getService();
		episode.audioServiceBound = true;
		if (episode.playlist != null && episode.currentTrack != -1) {
			episode.loadTrack(episode.currentTrack);
		}
		episode.updateSeekBar();
	}

	/**
	 * The binding stays registered until onStop unbinds it, so only the service reference is
	 * dropped.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		episode.audioService = null;
	}
}
