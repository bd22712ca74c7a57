package com.welrevan.QuranAmharicMP3Translation;

/**
 * How an episode is played by default: streamed from its address, or downloaded first. The names
 * are the values of the DEFAULT_PLAY_MODE preference.
 */
public enum PlayMode {
	STREAM,
	DOWNLOAD
}
