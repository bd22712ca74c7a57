package com.welrevan.QuranAmharicMP3Translation;

/**
 * Why the playlist moves on: the user skipped (MANUAL), or the track ended (AUTOMATIC). Only an
 * automatic advance repeats the current track under RepeatMode.ONE_TRACK.
 */
public enum AdvanceMode {
	MANUAL,
	AUTOMATIC
}
