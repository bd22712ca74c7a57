package com.welrevan.QuranAmharicMP3Translation;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the dates tracks carry: RFC 822 dates of podcast feeds ("Tue, 04 Jun 2013 10:00:00
 * +0000") and ISO 8601 dates and years of file metadata ("2013", "2013-06-04T10:00:00Z",
 * "20130604T100000.000Z").
 */
public final class DateParser {

	private static final String[] RFC822_FORMATS = {
		"EEE, d MMM yyyy HH:mm:ss Z",
		"EEE, d MMM yyyy HH:mm:ss z",
		"EEE, d MMM yyyy HH:mm Z",
		"EEE, d MMM yyyy HH:mm z",
		"d MMM yyyy HH:mm:ss Z",
		"d MMM yyyy HH:mm:ss z",
		"EEE, d MMM yy HH:mm:ss Z",
		"EEE, d MMM yy HH:mm:ss z"
	};

	/** Year, then optional month, day, time and zone; separators may be left out. */
	private static final Pattern ISO8601 = Pattern.compile(
			"(\\d{4})(?:-?(\\d{2})(?:-?(\\d{2})(?:[T ](\\d{2})(?::?(\\d{2})(?::?(\\d{2})(?:[.,](\\d+))?)?)?"
			+ "(Z|[+-]\\d{2}(?::?\\d{2})?)?)?)?)?");

	private DateParser() {
	}

	/**
	 * @return the date, or null when the text is in neither form
	 */
	public static Date parse(String text) {
		if (text == null) {
			return null;
		}
		text = text.trim();
		Date date = parseIso8601(text);
		if (date == null) {
			date = parseRfc822(text);
		}
		return date;
	}

	private static Date parseRfc822(String text) {
		for (String format : RFC822_FORMATS) {
			SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
			dateFormat.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = dateFormat.parse(text, position);
			if (date != null && position.getIndex() == text.length()) {
				return date;
			}
		}
		return null;
	}

	private static Date parseIso8601(String text) {
		Matcher m = ISO8601.matcher(text);
		if (!m.matches()) {
			return null;
		}
		String zone = m.group(8);
		TimeZone timeZone;
		if (zone == null) {
			// Without a zone the time is local.
			timeZone = TimeZone.getDefault();
		} else if ("Z".equals(zone)) {
			timeZone = TimeZone.getTimeZone("UTC");
		} else {
			String digits = zone.replace(":", "");
			String offset = digits.substring(0, 3) + ":" + (digits.length() > 3 ? digits.substring(3) : "00");
			timeZone = TimeZone.getTimeZone("GMT" + offset);
		}
		Calendar calendar = Calendar.getInstance(timeZone, Locale.US);
		calendar.clear();
		calendar.setLenient(false);
		calendar.set(Calendar.YEAR, Integer.parseInt(m.group(1)));
		calendar.set(Calendar.MONTH, number(m.group(2), 1) - 1);
		calendar.set(Calendar.DAY_OF_MONTH, number(m.group(3), 1));
		calendar.set(Calendar.HOUR_OF_DAY, number(m.group(4), 0));
		calendar.set(Calendar.MINUTE, number(m.group(5), 0));
		calendar.set(Calendar.SECOND, number(m.group(6), 0));
		if (m.group(7) != null) {
			String fraction = (m.group(7) + "00").substring(0, 3);
			calendar.set(Calendar.MILLISECOND, Integer.parseInt(fraction));
		}
		try {
			return calendar.getTime();
		} catch (IllegalArgumentException e) {
			// A field out of range, such as month 13.
			return null;
		}
	}

	private static int number(String group, int absent) {
		return (group != null) ? Integer.parseInt(group) : absent;
	}
}
