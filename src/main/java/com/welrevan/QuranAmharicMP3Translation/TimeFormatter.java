package com.welrevan.QuranAmharicMP3Translation;

import android.content.Context;
import android.text.format.Formatter;

import java.util.Locale;

/**
 * Formats play times ("3:07", "1:02:09") and download sizes.
 */
public final class TimeFormatter {

	private TimeFormatter() {
	}

	/**
	 * @param ms a play position or length in milliseconds
	 */
	public static String formatTime(int ms) {
		return formatDuration(ms / 1000);
	}

	/**
	 * @param seconds a length in seconds
	 */
	public static String formatDuration(int seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		int hours = seconds / 3600;
		int minutes = (seconds / 60) % 60;
		int secs = seconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
		}
		return String.format(Locale.US, "%d:%02d", minutes, secs);
	}

	/**
	 * Scales a byte count to kilobytes, so that progress and total fit a ProgressBar's int.
	 */
	public static int scaleBytes(long bytes) {
		return (int) (bytes / 1024);
	}

	/**
	 * @param format a format with one string argument, the downloaded size ("Downloading: %1$s")
	 */
	public static String formatProgress(Context context, long bytes, String format) {
		return String.format(format, Formatter.formatFileSize(context, bytes));
	}

	/**
	 * @param format a format with two string arguments, the downloaded and the total size
	 */
	public static String formatProgress(Context context, long bytes, long total, String format) {
		return String.format(format, Formatter.formatFileSize(context, bytes), Formatter.formatFileSize(context, total));
	}
}
