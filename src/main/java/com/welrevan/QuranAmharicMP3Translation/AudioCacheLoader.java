/*
 * Runs as an IntentService, so each request is handled in turn on a worker thread, and it reports
 * the outcome only by broadcast; a caller must listen for all three actions to learn what became
 * of a load.
 */
package com.welrevan.QuranAmharicMP3Translation;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * Reads the map from the private file named by EXTRA_FILENAME and broadcasts LOADED with
 * EXTRA_FILENAME and the map in EXTRA_AUDIO_CACHE. A file not yet saved loads as an empty map.
 * CANCELLED (when interrupted) and ERROR carry EXTRA_FILENAME.
 */
public class AudioCacheLoader extends IntentService {
	public final static String BROADCAST_LOADED =
			"com.welrevan.QuranAmharicMP3Translation.AudioCacheLoader.broadcast.LOADED";
	public final static String BROADCAST_CANCELLED =
			"com.welrevan.QuranAmharicMP3Translation.AudioCacheLoader.broadcast.CANCELLED";
	public final static String BROADCAST_ERROR =
			"com.welrevan.QuranAmharicMP3Translation.AudioCacheLoader.broadcast.ERROR";

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
		// A missing or empty name sends ERROR, carrying that same null or empty name, without
		// opening any file.
		if (fileName == null || fileName.length() == 0) {
			broadcast(BROADCAST_ERROR, fileName);
			return;
		}
		AudioCacheMap map;
		DataInputStream in = null;
		try {
			in = new DataInputStream(new BufferedInputStream(openFileInput(fileName)));
			map = AudioCacheMap.readFrom(in);
		} catch (FileNotFoundException e) {
			// No stored file yet, as before the first save, is not an error: LOADED goes out with
			// an empty map.
			map = new AudioCacheMap();
		} catch (InterruptedIOException e) {
			// InterruptedIOException is a subclass of IOException, so it must be caught first or
			// an interrupted read would be reported as ERROR instead of CANCELLED.
			broadcast(BROADCAST_CANCELLED, fileName);
			return;
		} catch (IOException e) {
			broadcast(BROADCAST_ERROR, fileName);
			return;
		} finally {
			// The stream stays null when openFileInput itself failed, so there is then nothing to
			// close.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// the map is read already
				}
			}
		}
		Intent broadcastIntent = new Intent(BROADCAST_LOADED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
		// The map travels as a Parcelable, so the receiver gets a copy built by AudioCacheMap's
		// Parcel constructor, not this object.
		broadcastIntent.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE, map);
		sendBroadcast(broadcastIntent);
	}

	private void broadcast(String action, String fileName) {
		Intent broadcastIntent = new Intent(action);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
		sendBroadcast(broadcastIntent);
	}
}
