package com.welrevan.QuranAmharicMP3Translation;

import android.content.Context;

/**
 * Status of a cache entry. The names travel as text in the STATUS extra.
 */
public enum CacheStatus {
	CANCELLED(R.string.cache_status_cancelled),
	DOWNLOADED(R.string.cache_status_downloaded),
	DOWNLOADING(R.string.cache_status_downloading),
	ERROR(R.string.cache_status_error),
	NONE(0),
	PAUSED(R.string.cache_status_paused),
	PLAYING(R.string.cache_status_playing),
	QUEUED(R.string.cache_status_queued),
	READY(R.string.cache_status_ready),
	STOPPED(R.string.cache_status_stopped),
	STREAMING(R.string.cache_status_streaming);

	private final int textId;

	private CacheStatus(int textId) {
		this.textId = textId;
	}

	/**
	 * The status line text; empty for NONE.
	 */
	public String toText(Context context) {
		return textId != 0 ? context.getString(textId) : "";
	}
}
