/*
 * Applies the cache loader service's replies to the owning AudioCacheService, reading and
 * resetting its loading fields directly. A LOADED, CANCELLED or ERROR broadcast is acted on only
 * when its file name equals service.loadingFileName, so replies for a superseded load are dropped.
 * On LOADED the carried map becomes the live cache and its file becomes current. Each accepted
 * outcome is re-broadcast and the loading state is cleared.
 */
package com.welrevan.QuranAmharicMP3Translation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;

	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.welrevan.QuranAmharicMP3Translation.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			String loadedFile = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (loadedFile != null && loadedFile.equals(service.loadingFileName)) {
				service.currentFileName = loadedFile;
				// The cache object is swapped for the one carried in the broadcast, so listeners
				// on the old object do not carry over; that is why a new listener is attached
				// below.
				service.cache = (AudioCacheMap) intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
				if (loadedFile.equals(service.pendingFileName)) {
					service.pendingFileName = "";
				}
				service.cache.setListener(new LoaderCacheListener(this));
				service.broadcastLoaded(loadedFile);
				service.loading = false;
				service.loadingFileName = "";
			}
		} else if ("com.welrevan.QuranAmharicMP3Translation.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			String loadedFile = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (loadedFile != null && loadedFile.equals(service.loadingFileName)) {
				service.broadcastCancelled(loadedFile);
				service.loading = false;
				service.loadingFileName = "";
			}
		} else if ("com.welrevan.QuranAmharicMP3Translation.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			String loadedFile = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (loadedFile != null && loadedFile.equals(service.loadingFileName)) {
				service.broadcastError();
				service.loading = false;
				service.loadingFileName = "";
			}
		}
	}
}
