package com.welrevan.QuranAmharicMP3Translation;

/**
 * Broadcasts the status changes of a cache map that the loader receiver put into the service.
 */
public class LoaderCacheListener implements AudioCacheListener {
	final AudioCacheService$AudioCacheLoaderReceiver receiver;

	public LoaderCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onStatusChanged(String uri, CacheStatus status) {
		receiver.service.broadcastStatusChange(uri, status);
	}
}
