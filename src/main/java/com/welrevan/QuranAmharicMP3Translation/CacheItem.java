package com.welrevan.QuranAmharicMP3Translation;

/**
 * One entry of the audio cache: the local file of a URI, whether it is fully downloaded, its
 * status and the saved play position (-1 when none is stored).
 */
public class CacheItem {
	String filePath = "";
	boolean cached;
	CacheStatus status = CacheStatus.NONE;
	int progress = -1;

	CacheItem() {
	}

	public static CacheItem empty() {
		return new CacheItem();
	}

	public String getFilePath() {
		return filePath;
	}

	public boolean isCached() {
		return cached;
	}

	public CacheStatus getStatus() {
		return status;
	}

	public int getProgress() {
		return progress;
	}
}
