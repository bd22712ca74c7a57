package com.welrevan.QuranAmharicMP3Translation;

/**
 * What the playlist does at the end of a track: go on without repeating, repeat the track, or
 * start over after the last track.
 */
public enum RepeatMode {
	OFF,
	ONE_TRACK,
	ALL_TRACKS
}
