/*
 * Keeps one entry per URI (file path, cached flag, status, progress) and makes entries on demand
 * through obtain whenever a setter names an unknown URI. Status changes all go through
 * changeStatus, which calls the listener only when the status really differs. getFileName,
 * createTempPath and isPathTaken together pick a path in the cache folder that no existing file
 * and no other entry already uses.
 */
package com.welrevan.QuranAmharicMP3Translation;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache: a CacheItem per URI. It travels between AudioCacheService and its saver and
 * loader as a Parcelable, and is stored in a file by writeTo/readFrom. Status changes are told to
 * the listener. The methods are synchronized because the saver may write the map on its thread.
 */
public class AudioCacheMap implements Parcelable, PlaylistListener {
	/**
	 * One shared object, so a setter called on it changes it for every holder.
	 */
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new AudioCacheMapCreator();

	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private AudioCacheListener listener;

	public AudioCacheMap() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them: the count, then for each entry the
	 * uri, path, cached as 0 or 1, status name and progress. A status name that CacheStatus lacks
	 * makes valueOf throw.
	 */
	AudioCacheMap(Parcel in) {
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			CacheItem item = new CacheItem();
			String uri = in.readString();
			item.filePath = in.readString();
			item.cached = in.readInt() != 0;
			item.status = CacheStatus.valueOf(in.readString());
			item.progress = in.readInt();
			items.put(uri, item);
		}
	}

	@Override
	public synchronized void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			dest.writeString(entry.getKey());
			dest.writeString(item.filePath);
			dest.writeInt(item.cached ? 1 : 0);
			dest.writeString(item.status.name());
			dest.writeInt(item.progress);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The stored form keeps files and positions. Statuses belong to the running session, so
	 * readFrom gives a cached entry DOWNLOADED and any other NONE.
	 */
	synchronized void writeTo(DataOutputStream out) throws IOException {
		// The count goes first so readFrom knows how many entries follow.
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeUTF(entry.getKey());
			out.writeUTF(item.filePath);
			out.writeBoolean(item.cached);
			out.writeInt(item.progress);
		}
	}

	static AudioCacheMap readFrom(DataInputStream in) throws IOException {
		AudioCacheMap map = new AudioCacheMap();
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			CacheItem item = new CacheItem();
			String uri = in.readUTF();
			item.filePath = in.readUTF();
			item.cached = in.readBoolean();
			item.progress = in.readInt();
			// Statuses are not stored, so they are rebuilt from the cached flag.
			item.status = item.cached ? CacheStatus.DOWNLOADED : CacheStatus.NONE;
			map.items.put(uri, item);
		}
		return map;
	}

	@Override
	public synchronized void setListener(AudioCacheListener listener) {
		this.listener = listener;
	}

	/**
	 * The entry of uri, created when missing.
	 */
	private CacheItem obtain(String uri) {
		CacheItem item = items.get(uri);
		if (item == null) {
			item = new CacheItem();
			items.put(uri, item);
		}
		return item;
	}

	/**
	 * Every caller holds the map's lock, so the listener runs inside it.
	 */
	private void changeStatus(String uri, CacheItem item, CacheStatus status) {
		if (item.status != status) {
			item.status = status;
			if (listener != null) {
				listener.onStatusChanged(uri, status);
			}
		}
	}

	@Override
	public synchronized boolean contains(String uri) {
		return items.containsKey(uri);
	}

	@Override
	public synchronized boolean hasFile(String uri) {
		CacheItem item = items.get(uri);
		// An entry made only by setStatus or setProgress has cached false, so it gives false here.
		return item != null && item.cached;
	}

	@Override
	public synchronized void setCached(String uri, boolean cached) {
		obtain(uri).cached = cached;
	}

	@Override
	public synchronized String getFilePath(String uri) {
		CacheItem item = items.get(uri);
		// An unknown URI gives "" rather than null.
		return item != null ? item.filePath : "";
	}

	@Override
	public synchronized void setFilePath(String uri, String path) {
		obtain(uri).filePath = path != null ? path : "";
	}

	@Override
	public synchronized CacheItem getItem(String uri) {
		CacheItem item = items.get(uri);
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public synchronized CacheStatus getStatus(String uri) {
		CacheItem item = items.get(uri);
		return item != null ? item.status : CacheStatus.NONE;
	}

	@Override
	public synchronized void setStatus(String uri, CacheStatus status) {
		changeStatus(uri, obtain(uri), status);
	}

	@Override
	public synchronized int getProgress(String uri) {
		CacheItem item = items.get(uri);
		// -1 tells an unknown URI apart from an entry at progress 0.
		return item != null ? item.progress : -1;
	}

	@Override
	public synchronized void setProgress(String uri, int newProgress) {
		obtain(uri).progress = newProgress;
	}

	@Override
	public synchronized void setProgressStatus(String uri, int newProgress, CacheStatus newStatus) {
		CacheItem item = obtain(uri);
		// Progress is set before the status change, so a listener that calls getProgress already
		// sees the new value.
		item.progress = newProgress;
		changeStatus(uri, item, newStatus);
	}

	@Override
	public String getCachePath() {
		return new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.welrevan.QuranAmharicMP3Translation/cache").getPath();
	}

	/**
	 * The last path segment of the URI, without query or fragment, reduced to characters safe in
	 * a file name.
	 */
	@Override
	public String getFileName(String uri) {
		String name = uri;
		int end = name.length();
		int query = name.indexOf('?');
		if (query >= 0) {
			end = query;
		}
		int fragment = name.indexOf('#');
		// A '#' counts only when it comes before the '?'.
		if (fragment >= 0 && fragment < end) {
			end = fragment;
		}
		name = name.substring(0, end);
		name = name.substring(name.lastIndexOf('/') + 1);
		name = name.replaceAll("[^A-Za-z0-9._-]", "_");
		if (name.length() == 0 || name.startsWith(".")) {
			name = Integer.toHexString(uri.hashCode()) + name;
		}
		return name;
	}

	/**
	 * Numbers the name (episode-1.mp3, episode-2.mp3, ...) while a file or another entry already
	 * has the path.
	 */
	@Override
	public synchronized String createTempPath(String uri) {
		String name = getFileName(uri);
		int dot = name.lastIndexOf('.');
		// dot > 0 splits "episode.mp3" into "episode" and ".mp3"; a name without a dot, such as
		// "track", is numbered "track-1", "track-2".
		String base = dot > 0 ? name.substring(0, dot) : name;
		String extension = dot > 0 ? name.substring(dot) : "";
		File file = new File(getCachePath(), name);
		// n starts at 1 and counts up until neither an existing file nor another URI's entry holds
		// the path.
		for (int n = 1; file.exists() || isPathTaken(uri, file.getPath()); n++) {
			file = new File(getCachePath(), base + "-" + n + extension);
		}
		return file.getPath();
	}

	private boolean isPathTaken(String uri, String path) {
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			// The URI's own entry is skipped, so its earlier path may be returned again if no file
			// exists there.
			if (!entry.getKey().equals(uri) && path.equals(entry.getValue().filePath)) {
				return true;
			}
		}
		return false;
	}
}
