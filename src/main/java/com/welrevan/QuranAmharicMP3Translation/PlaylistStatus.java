package com.welrevan.QuranAmharicMP3Translation;

/**
 * Status of a playlist manager's task. The names are stored in shared preferences and sent in the
 * STATUS extra.
 */
public enum PlaylistStatus {
	CANCELLED_EXPANDING,
	CANCELLED_LOADING,
	ERROR_EXPANDING,
	ERROR_LOADING,
	ERROR_SAVING,
	EXPANDED,
	EXPANDING,
	FRESH,
	LOADING,
	NOT_FOUND,
	SAVED,
	SAVING,
	STALE,
	UNKNOWN
}
