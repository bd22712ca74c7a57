package com.welrevan.QuranAmharicMP3Translation;

/**
 * The audio cache as the screens and list adapters see it: per URI the cached file, its status and
 * the saved play position. AudioCacheMap holds the data; AudioCacheService delegates to it.
 */
public interface PlaylistListener {
	void setListener(AudioCacheListener listener);

	boolean contains(String uri);

	boolean hasFile(String uri);

	void setCached(String uri, boolean cached);

	String getFilePath(String uri);

	void setFilePath(String uri, String path);

	CacheItem getItem(String uri);

	CacheStatus getStatus(String uri);

	void setStatus(String uri, CacheStatus status);

	/**
	 * The saved play position in milliseconds; -1 when none is stored.
	 */
	int getProgress(String uri);

	void setProgress(String uri, int newProgress);

	void setProgressStatus(String uri, int newProgress, CacheStatus newStatus);

	/**
	 * The folder the cached files are downloaded to.
	 */
	String getCachePath();

	String getFileName(String uri);

	/**
	 * A path in the cache folder, named after the URI, where no file exists yet.
	 */
	String createTempPath(String uri);
}
