package com.welrevan.QuranAmharicMP3Translation;

/**
 * AudioService's hold on audio focus: held, lost, or lost to a sound it may play under at a
 * lowered volume.
 */
public enum AudioFocus {
	Focused,
	NoFocusNoDuck,
	NoFocusCanDuck
}
