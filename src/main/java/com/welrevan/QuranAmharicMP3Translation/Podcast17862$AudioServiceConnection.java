package com.welrevan.QuranAmharicMP3Translation;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Once AudioService is bound, hands it this screen's playlist (keeping the track it plays) and
 * redraws the list.
 */
public class Podcast17862$AudioServiceConnection implements ServiceConnection {

	final Podcast17862 podcast;

	public Podcast17862$AudioServiceConnection(Podcast17862 _podcast) {
		podcast = _podcast;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		podcast.audioService = (AudioService) ((AudioCacheBinder) binder).getService();
		podcast.serviceBound = true;
		// While the playlist is still loading there is nothing to sync; the playlist manager
		// receiver does it once the playlist arrives.
		if (podcast.playlist != null) {
			podcast.syncServicePlaylist(podcast.playlist);
			podcast.updatePlaylistView(podcast.getListView());
		}
	}

	/**
	 * The binding stays registered until onStop unbinds it, so only the service reference is
	 * dropped.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		podcast.audioService = null;
	}
}
