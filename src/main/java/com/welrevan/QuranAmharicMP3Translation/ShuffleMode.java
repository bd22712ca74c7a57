package com.welrevan.QuranAmharicMP3Translation;

/**
 * Order in which the playlist moves to the next track.
 */
public enum ShuffleMode {
	SEQUENTIAL,
	SHUFFLE
}
