package com.welrevan.QuranAmharicMP3Translation;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Reads a live stream's status from the 7.html beside its address (http://host:port/7.html for a
 * stream at http://host:port/). Its body holds one line: current listeners, status, peak listeners, max listeners, unique
 * listeners, bitrate, song title. A line of fewer than seven fields gives ShoutcastInfo.empty().
 */
public class LookupTask extends LoadTask<String, ShoutcastInfo> {

	public LookupTask(TaskListener<ShoutcastInfo> listener) {
		super(listener);
	}

	@Override
	protected ShoutcastInfo load(String streamUri) throws Exception {
		URL url = new URL(new URL(streamUri), "7.html");
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// Shoutcast servers answer 7.html only to browsers; any other client gets the stream.
		connection.setRequestProperty("User-Agent", "Mozilla/5.0");
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return parse(out.toString("UTF-8"));
		} finally {
			connection.disconnect();
		}
	}

	static ShoutcastInfo parse(String html) {
		String lower = html.toLowerCase(Locale.US);
		int start = lower.indexOf("<body>");
		int end = lower.indexOf("</body>");
		if (start < 0 || end < start) {
			return ShoutcastInfo.empty();
		}
		String[] fields = html.substring(start + "<body>".length(), end).trim().split(",", -1);
		if (fields.length < 7) {
			return ShoutcastInfo.empty();
		}
		// The song title may itself hold commas: it is the rest of the line.
		StringBuilder songTitle = new StringBuilder(fields[6]);
		for (int i = 7; i < fields.length; i++) {
			songTitle.append(',').append(fields[i]);
		}
		return new ShoutcastInfo(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
				Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
				Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), songTitle.toString());
	}
}
