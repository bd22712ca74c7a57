/*
 * Mirrors FileDownloader results into the service's cache map and re-announces them under the
 * service's own broadcast actions. Each broadcast is keyed by its EXTRA_FROM_URI. It is ignored
 * when that value is null, empty or not an entry in service.cache, so downloads the current cache
 * does not hold leave no trace. DOWNLOADED marks the entry cached as well as setting its status,
 * and passes the autoplay flag on. CANCELLED only updates the status and sends nothing.
 */
package com.welrevan.QuranAmharicMP3Translation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
		this.service = service;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.welrevan.QuranAmharicMP3Translation.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if (fileName != null && fileName.length() > 0 && service.cache.contains(fileName)) {
				String toPath = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
				service.cache.setStatus(fileName, CacheStatus.DOWNLOADING);
				service.broadcastDownloading(fileName, toPath);
			}
		}
		// This is a separate if rather than an else-if, but the action strings all differ, so at
		// most one branch runs per broadcast.
		if ("com.welrevan.QuranAmharicMP3Translation.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if (fileName != null && fileName.length() > 0 && service.cache.contains(fileName)) {
				String toPath = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
				// The entry is flagged cached before its status changes, so anything reacting to
				// DOWNLOADED already sees the file as present.
				service.cache.setCached(fileName, true);
				service.cache.setStatus(fileName, CacheStatus.DOWNLOADED);
				boolean playNow = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);
				service.broadcastDownloaded(fileName, toPath, playNow);
			}
		} else if ("com.welrevan.QuranAmharicMP3Translation.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if (fileName != null && fileName.length() > 0 && service.cache.contains(fileName)) {
				service.cache.setStatus(fileName, CacheStatus.CANCELLED);

			}
		} else if ("com.welrevan.QuranAmharicMP3Translation.FileDownloader.broadcast.ERROR".equals(action)) {
			String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if (fileName != null && fileName.length() > 0 && service.cache.contains(fileName)) {
				service.cache.setStatus(fileName, CacheStatus.ERROR);
				String errorMessage = intent.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE);
				if (errorMessage != null && errorMessage.length() > 0) {
					// A non-empty message goes out together with the file name; otherwise the
					// generic error is sent, with an empty file.
					service.broadcastErrorMessage(fileName, errorMessage);
				} else {
					service.broadcastError();
				}
			}
		}
	}
}
