package com.welrevan.QuranAmharicMP3Translation;

/**
 * Broadcasts the status changes of the service's own cache map.
 */
public class ServiceCacheListener implements AudioCacheListener {
	final AudioCacheService service;

	public ServiceCacheListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged(String uri, CacheStatus status) {
		service.broadcastStatusChange(uri, status);
	}
}
