package com.welrevan.QuranAmharicMP3Translation;

import android.graphics.Color;

/**
 * Reads a color string such as "#bebebe" or "red".
 */
public final class ColorParser {

	private ColorParser() {
	}

	/**
	 * @throws IllegalArgumentException for a string that is not a color
	 */
	public static int parseColor(String color) {
		return Color.parseColor(color);
	}
}
