package com.welrevan.QuranAmharicMP3Translation;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast17861's connection to AudioService. Once bound, the screen's playlist goes to the service
 * and the list is rebuilt, which also runs a pending autoplay.
 */
public class AudioServiceConnection implements ServiceConnection {
	final Podcast17861 activity;

	public AudioServiceConnection(Podcast17861 activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		activity.audioService = (AudioService) ((AudioCacheBinder) binder).getService();
		activity.serviceBound = true;
		// Without a playlist yet, the playlist manager receiver hands it over when it arrives.
		if (activity.playlist != null) {
			activity.updateAudioService(activity.playlist);
			activity.updateListAdapter(activity.getListView());
		}
	}

	/**
	 * The binding itself stays registered until onStop unbinds it, so only the service reference
	 * is dropped.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.audioService = null;
	}
}
