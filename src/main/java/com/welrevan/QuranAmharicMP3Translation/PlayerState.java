package com.welrevan.QuranAmharicMP3Translation;

/**
 * State of the audio player. The names are stored and sent as text (PlayerState.valueOf reads
 * them back).
 */
public enum PlayerState {
	Playing,
	Paused,
	Stopped,
	Preparing
}
