package com.welrevan.QuranAmharicMP3Translation;

/**
 * Told by AudioCacheMap when the status of an entry changes.
 */
public interface AudioCacheListener {
	void onStatusChanged(String uri, CacheStatus status);
}
