package com.welrevan.QuranAmharicMP3Translation;

import android.app.Service;
import android.os.Binder;

/**
 * Hands a bound client the service itself (AudioService or AudioCacheService).
 */
public class AudioCacheBinder extends Binder {
	private final Service service;

	public AudioCacheBinder(Service service) {
		this.service = service;
	}

	public Service getService() {
		return service;
	}
}
