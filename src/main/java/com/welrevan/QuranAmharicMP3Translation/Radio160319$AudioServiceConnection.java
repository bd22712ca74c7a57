package com.welrevan.QuranAmharicMP3Translation;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Once AudioService is bound, hands the screen's playlist to it (or takes over the track the
 * service is playing), rebuilds the list and refreshes the now-playing controls.
 */
public class Radio160319$AudioServiceConnection implements ServiceConnection {
	final Radio160319 activity;

	public Radio160319$AudioServiceConnection(Radio160319 activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		this.activity.mAudioService = (AudioService) ((AudioCacheBinder) binder).getService();
		this.activity.mServiceBound = true;
		// While the playlist is still being loaded there is nothing to sync; the playlist manager
		// receiver does it once the playlist arrives.
		if (this.activity.mPlaylist != null) {
			this.activity.syncPlaylistWithService(this.activity.mPlaylist);
			this.activity.restoreListPosition(this.activity.getListView());
		}
		this.activity.refreshNowPlaying();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		this.activity.mAudioService = null;
		this.activity.mServiceBound = false;
	}
}
