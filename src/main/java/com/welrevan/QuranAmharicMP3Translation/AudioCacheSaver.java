/*
 * Runs as an IntentService, so each save is done in turn on a worker thread; what writeTo stores
 * here is what AudioCacheLoader reads back with readFrom.
 */
package com.welrevan.QuranAmharicMP3Translation;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * Writes the map from EXTRA_AUDIO_CACHE to the private file named by EXTRA_FILENAME and broadcasts
 * SAVED, or CANCELLED when interrupted, or ERROR, each with EXTRA_FILENAME.
 */
public class AudioCacheSaver extends IntentService {
	public final static String BROADCAST_SAVED =
			"com.welrevan.QuranAmharicMP3Translation.AudioCacheSaver.broadcast.SAVED";
	public final static String BROADCAST_CANCELLED =
			"com.welrevan.QuranAmharicMP3Translation.AudioCacheSaver.broadcast.CANCELLED";
	public final static String BROADCAST_ERROR =
			"com.welrevan.QuranAmharicMP3Translation.AudioCacheSaver.broadcast.ERROR";

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
		AudioCacheMap map = (AudioCacheMap) intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
		// A missing name or map sends ERROR without touching any file.
		if (fileName == null || fileName.length() == 0 || map == null) {
			broadcast(BROADCAST_ERROR, fileName);
			return;
		}
		DataOutputStream out = null;
		try {
			// MODE_PRIVATE replaces any earlier file of this name rather than appending to it.
			out = new DataOutputStream(new BufferedOutputStream(openFileOutput(fileName, Context.MODE_PRIVATE)));
			map.writeTo(out);
			// Closing here flushes the buffer, so a failed write turns up as IOException before
			// SAVED is sent; nulling out then keeps finally from closing it twice.
			out.close();
			out = null;
			broadcast(BROADCAST_SAVED, fileName);
		} catch (InterruptedIOException e) {
			broadcast(BROADCAST_CANCELLED, fileName);
		} catch (IOException e) {
			broadcast(BROADCAST_ERROR, fileName);
		} finally {
			// Still set only when opening succeeded but writing or flushing threw.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// already reported
				}
			}
		}
	}

	private void broadcast(String action, String fileName) {
		Intent broadcastIntent = new Intent(action);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
		sendBroadcast(broadcastIntent);
	}
}
