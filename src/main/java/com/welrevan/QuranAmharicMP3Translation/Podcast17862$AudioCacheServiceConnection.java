package com.welrevan.QuranAmharicMP3Translation;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Once AudioCacheService is bound, gives it to the list and asks it for this podcast's cache
 * file. The LOADED broadcast for that file then reaches Podcast17862$AudioCacheServiceReceiver.
 */
public class Podcast17862$AudioCacheServiceConnection implements ServiceConnection {

	final Podcast17862 podcast;

	public Podcast17862$AudioCacheServiceConnection(Podcast17862 _podcast) {
		podcast = _podcast;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		podcast.audioCacheService = (AudioCacheService) ((AudioCacheBinder) binder).getService();
		podcast.cacheServiceBound = true;
		if (podcast.playlist != null) {
			podcast.updatePlaylistView(podcast.getListView());
		}
		podcast.audioCacheService.requestCache("Podcast17862_cache.dat");
	}

	/**
	 * The binding stays registered until onStop unbinds it, so only the service reference is
	 * dropped.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		podcast.audioCacheService = null;
	}
}
