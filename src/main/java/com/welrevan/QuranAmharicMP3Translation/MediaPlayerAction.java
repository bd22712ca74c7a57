package com.welrevan.QuranAmharicMP3Translation;

/**
 * Calls that MediaPlayer accepts only in some of its states; AudioPlayer.canPerform tells whether
 * one may be made now.
 */
public enum MediaPlayerAction {
	START,
	PAUSE,
	SEEK_TO
}
