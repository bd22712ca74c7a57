package com.welrevan.QuranAmharicMP3Translation;

/**
 * Whether a playlist's feeds are expanded by the screen on its own or only when the user asks.
 */
public enum ExpandMode {
	AUTOMATIC,
	MANUAL
}
