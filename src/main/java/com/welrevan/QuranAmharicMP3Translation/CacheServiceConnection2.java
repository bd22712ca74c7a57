package com.welrevan.QuranAmharicMP3Translation;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Once AudioCacheService is bound, asks it for this podcast's cache file (the one onStop saves)
 * and redraws the shown episode with its cache status, stored position and download items.
 */
public class CacheServiceConnection2 implements ServiceConnection {
	final Podcast17862_Episode episode;

	public CacheServiceConnection2(Podcast17862_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		episode.audioCache = (AudioCacheService) ((AudioCacheBinder) binder).getService();
		episode.cacheServiceBound = true;
		episode.audioCache.requestCache(episode.getCacheFileName());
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
		episode.audioCache = null;
	}
}
