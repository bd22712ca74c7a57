/*
 * Applies the cache saver service's replies to AudioCacheService, reading and resetting its saving
 * fields. SAVED, CANCELLED and ERROR are honoured only when the reported name equals
 * service.savingFileName. Each accepted outcome is re-broadcast and clears the saving state. If
 * requestCache left a pendingFileName, loading of that file then starts. This is the second half
 * of the save-current-then-load-next switch, so the load waits for the save to end, even when the
 * save failed.
 */
package com.welrevan.QuranAmharicMP3Translation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
		super();
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.welrevan.QuranAmharicMP3Translation.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (fileName != null && fileName.equals(service.savingFileName)) {
				service.broadcastSaved(fileName);
				service.saving = false;
				service.savingFileName = "";
				if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
					// startLoading clears pendingFileName itself when the names match, and the
					// next line clears it anyway in case startLoading returned early.
					service.startLoading(service.pendingFileName); // causes cache to get reset from next file name
					service.pendingFileName = "";
				}
			}
		} else if ("com.welrevan.QuranAmharicMP3Translation.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (fileName != null && fileName.equals(service.savingFileName)) {
				service.broadcastCancelled(fileName);
				service.saving = false;
				service.savingFileName = "";
				if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
					service.startLoading(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
		} else if ("com.welrevan.QuranAmharicMP3Translation.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (fileName != null && fileName.equals(service.savingFileName)) {
				service.broadcastError();
				service.saving = false;
				service.savingFileName = "";
				if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
					service.startLoading(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
		}
	}
}
