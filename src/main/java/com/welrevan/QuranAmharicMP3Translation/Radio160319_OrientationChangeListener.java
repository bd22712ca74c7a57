package com.welrevan.QuranAmharicMP3Translation;

/**
 * Called from Radio160319.onCreate. The screen keeps nothing that depends on the orientation:
 * a rotation recreates it and its saved instance state restores the rest, so there is nothing to
 * set up.
 */
public final class Radio160319_OrientationChangeListener {
	private Radio160319_OrientationChangeListener() {
	}

	static void init(Radio160319 activity) {
	}
}
