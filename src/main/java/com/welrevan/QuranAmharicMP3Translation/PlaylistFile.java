/*
 * Turns a Playlist and its tracks into a JSON object holding "timestamp" and "playlist" in the
 * app's private storage, and parses it back. save builds the object with toJson and writes it in
 * one pass. load reads the file in 8 KB chunks, checking the shared volatile state between chunks
 * and again before and after parsing, then rebuilds the playlist with fromJson. put and get turn
 * null strings into JSON null and back. load and save move state from PENDING to RUNNING, then to
 * FINISHED or FAILED, and the is methods read it.
 */
package com.welrevan.QuranAmharicMP3Translation;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves a playlist as JSON in the app's private files, with the time it was saved, and loads it
 * back. The playlist managers set state to CANCELLED from another thread to stop a load.
 */
public class PlaylistFile {

	/**
	 * Volatile so that a CANCELLED written from another thread is seen by the read loop and the
	 * later checks in load.
	 */
	volatile TaskState state = TaskState.PENDING;

	/** When the loaded playlist was saved, in milliseconds since the epoch. */
	volatile long timestamp;

	/**
	 * Set by the saving constructor or by a load that parsed the whole file; stays null after a
	 * failed or cancelled load.
	 */
	private Playlist playlist;

	/** For loading. */
	public PlaylistFile() {
	}

	/** For saving this playlist. */
	public PlaylistFile(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Reads the file saved under fileName. Returns without a playlist if cancelled.
	 *
	 * @throws java.io.FileNotFoundException when there is no such file
	 * @throws IOException when the file cannot be read or holds no playlist
	 */
	public void load(Context context, String fileName) throws IOException {
		// A load cancelled before it starts opens no file and leaves state CANCELLED.
		if (state == TaskState.CANCELLED) {
			return;
		}
		state = TaskState.RUNNING;
		try {
			String text;
			InputStream in = context.openFileInput(fileName);
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int count;
				// Stops at end of stream or at the first chunk read after a cancel; the partial
				// text is then dropped by the check below.
				while ((count = in.read(buffer)) != -1 && state != TaskState.CANCELLED) {
					bytes.write(buffer, 0, count);
				}
				// Decoded only once all bytes are read, so a UTF-8 character split across two
				// chunks is joined again.
				text = bytes.toString("UTF-8");
			} finally {
				in.close();
			}
			if (state == TaskState.CANCELLED) {
				return;
			}
			JSONObject json = new JSONObject(text);
			Playlist loaded = fromJson(json.getJSONObject("playlist"));
			timestamp = json.getLong("timestamp");
			// Assigned only after both the playlist and the timestamp have parsed, so a bad file
			// never leaves a half-built playlist.
			playlist = loaded;
			// A cancel that arrives during parsing keeps CANCELLED, even though the playlist has
			// already been set.
			if (state != TaskState.CANCELLED) {
				state = TaskState.FINISHED;
			}
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException("Not a playlist file: " + fileName, e);
		} catch (IOException e) {
			// Keeps CANCELLED so callers can tell a cancel from a failure; a missing file still
			// reaches the caller as FileNotFoundException.
			if (state != TaskState.CANCELLED) {
				state = TaskState.FAILED;
			}
			throw e;
		}
	}

	/**
	 * Writes the playlist under fileName, stamped with the current time.
	 */
	public void save(Context context, String fileName) throws IOException {
		state = TaskState.RUNNING;
		try {
			JSONObject json = new JSONObject();
			// Stored on this object before writing, so after a save timestamp equals the value in
			// the file.
			timestamp = System.currentTimeMillis();
			json.put("timestamp", timestamp);
			json.put("playlist", toJson(playlist));
			OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				out.write(json.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			state = TaskState.FINISHED;
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException("Cannot write playlist " + fileName, e);
		} catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		}
	}

	/**
	 * @return the loaded playlist, or null before a successful load
	 */
	public Playlist toPlaylist(Context context) {
		return playlist;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean isFailed() {
		return state == TaskState.FAILED;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	private static JSONObject toJson(Playlist playlist) throws JSONException {
		JSONObject json = new JSONObject();
		put(json, "id", playlist.getId());
		put(json, "title", playlist.getTitle());
		put(json, "description", playlist.getDescription());
		put(json, "author", playlist.getAuthor());
		put(json, "link", playlist.getLink());
		put(json, "imageUrl", playlist.getImageUrl());
		put(json, "detailActivity", playlist.detailActivity);
		// Enums are stored by name and restored with valueOf, so renaming a constant makes older
		// files unreadable.
		json.put("expandMode", playlist.expandMode.name());
		json.put("repeatMode", playlist.getRepeatMode().name());
		json.put("shuffleMode", playlist.getShuffleMode().name());
		json.put("currentIndex", playlist.getCurrentIndex());
		JSONArray tracks = new JSONArray();
		// Tracks go into a JSONArray in list order, and fromJson appends them in the same order.
		for (AudioItem item : playlist.getTracks()) {
			JSONObject track = new JSONObject();
			put(track, "uri", item.getUri());
			put(track, "title", item.getTitle());
			put(track, "description", item.getDescription());
			put(track, "album", item.getAlbum());
			put(track, "artist", item.getArtist());
			put(track, "year", item.getYear());
			track.put("duration", item.getDuration());
			track.put("trackType", item.getTrackType().name());
			tracks.put(track);
		}
		json.put("tracks", tracks);
		return json;
	}

	private static Playlist fromJson(JSONObject json) throws JSONException {
		Playlist playlist = new Playlist(get(json, "id"), get(json, "title"));
		playlist.description = get(json, "description");
		playlist.author = get(json, "author");
		playlist.link = get(json, "link");
		playlist.imageUrl = get(json, "imageUrl");
		playlist.detailActivity = get(json, "detailActivity");
		playlist.expandMode = ExpandMode.valueOf(json.getString("expandMode"));
		playlist.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
		playlist.setShuffleMode(ShuffleMode.valueOf(json.getString("shuffleMode")));
		JSONArray tracks = json.getJSONArray("tracks");
		for (int i = 0; i < tracks.length(); i++) {
			JSONObject track = tracks.getJSONObject(i);
			AudioItem item = new AudioItem(get(track, "uri"));
			item.setTitle(get(track, "title"));
			item.setDescription(get(track, "description"));
			item.setAlbum(get(track, "album"));
			item.setArtist(get(track, "artist"));
			item.setYear(get(track, "year"));
			item.setDuration(track.getInt("duration"));
			item.setTrackType(TrackType.valueOf(track.getString("trackType")));
			playlist.tracks.add(item);
		}
		// Set last, once the track list that the index points into has been filled.
		playlist.setCurrentIndex(json.getInt("currentIndex"));
		return playlist;
	}

	private static void put(JSONObject json, String key, String value) throws JSONException {
		// A null value is written as JSONObject.NULL so the key is still present; for example, a
		// null author becomes "author": null and get reads it back as null.
		json.put(key, value != null ? value : JSONObject.NULL);
	}

	private static String get(JSONObject json, String key) throws JSONException {
		// isNull is also true for a missing key, so an absent field loads as null instead of
		// throwing.
		return json.isNull(key) ? null : json.getString(key);
	}
}
