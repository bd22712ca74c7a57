package com.welrevan.QuranAmharicMP3Translation;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast17861's connection to AudioCacheService. Once bound, the list gets the cache service and
 * this podcast's cache file is requested; its LOADED broadcast starts the screen's cache load.
 */
public class CacheServiceConnection implements ServiceConnection {
	final Podcast17861 activity;

	public CacheServiceConnection(Podcast17861 activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		activity.cacheService = (AudioCacheService) ((AudioCacheBinder) binder).getService();
		activity.cacheServiceBound = true;
		if (activity.playlist != null) {
			activity.updateListAdapter(activity.getListView());
		}
		activity.cacheService.requestCache("Podcast17861_cache.dat");
	}

	/**
	 * As with the audio connection, onStop still unbinds; only the service reference is dropped.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.cacheService = null;
	}
}
