/*
 * Runs download requests one at a time on the IntentService worker thread, while cancel requests
 * are also marked in a shared synchronized set on the main thread. Because the mark is made on
 * arrival, a running download sees it between reads. Each download goes through these checks in
 * order: the source and target must be present, the URI must not be cancelled, and an existing
 * file is reused. Then comes the HTTP request, with checks on the status and MIME type. The body
 * is streamed to the file with throttled progress broadcasts, and any unfinished file is removed.
 */
package com.welrevan.QuranAmharicMP3Translation;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Downloads EXTRA_FROM_URI to EXTRA_TO_PATH, one request after the other. ACTION_CANCEL with
 * EXTRA_FROM_URI stops that download at once, or skips it while it waits in the queue. Every
 * broadcast carries EXTRA_FROM_URI and EXTRA_TO_PATH.
 */
public class FileDownloader extends IntentService {
	public final static String ACTION_CANCEL =
			"com.welrevan.QuranAmharicMP3Translation.FileDownloader.action.CANCEL";

	public final static String BROADCAST_DOWNLOADING =
			"com.welrevan.QuranAmharicMP3Translation.FileDownloader.broadcast.DOWNLOADING";
	public final static String BROADCAST_PROGRESS =
			"com.welrevan.QuranAmharicMP3Translation.FileDownloader.broadcast.PROGRESS";
	public final static String BROADCAST_DOWNLOADED =
			"com.welrevan.QuranAmharicMP3Translation.FileDownloader.broadcast.DOWNLOADED";
	public final static String BROADCAST_CANCELLED =
			"com.welrevan.QuranAmharicMP3Translation.FileDownloader.broadcast.CANCELLED";
	public final static String BROADCAST_ERROR =
			"com.welrevan.QuranAmharicMP3Translation.FileDownloader.broadcast.ERROR";

	public final static String EXTRA_PROGRESS_BYTES =
			"com.welrevan.QuranAmharicMP3Translation.extra.PROGRESS_BYTES";
	public final static String EXTRA_TOTAL_BYTES =
			"com.welrevan.QuranAmharicMP3Translation.extra.TOTAL_BYTES";

	/**
	 * Limits progress broadcasts to one every 500 ms. For example, a download that streams for 3
	 * seconds sends about six throttled updates, plus the final one after the loop.
	 */
	private final static long PROGRESS_INTERVAL_MS = 500L;

	/**
	 * URIs whose cancel request has arrived but not yet been taken from the queue. A download
	 * queued before the cancel sees its URI here; one queued after it no longer does.
	 */
	private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

	public FileDownloader() {
		// This name becomes the name of the IntentService worker thread.
		super("FileDownloader");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The cancel must be seen by the running download, so it is noted here on the main thread
		// before it joins the queue.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			String uri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			// A cancel without a URI marks nothing, though it still joins the queue.
			if (uri != null) {
				cancelled.add(uri);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String from = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
		if (ACTION_CANCEL.equals(intent.getAction())) {
			// A cancel does no work once it reaches the queue. Reaching it only clears its mark,
			// so later requests for the same URI download normally.
			cancelled.remove(from);
			return;
		}
		String to = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
		boolean autoplay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);
		// A request missing either the source or the target gets only an ERROR broadcast, with no
		// DOWNLOADING broadcast before it.
		if (from == null || from.length() == 0 || to == null || to.length() == 0) {
			Intent error = newBroadcast(BROADCAST_ERROR, from, to);
			error.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, getString(R.string.error_unable_to_start_download));
			sendBroadcast(error);
			return;
		}
		// A download queued before its cancel is reported CANCELLED without touching the network
		// or the file.
		if (cancelled.contains(from)) {
			sendBroadcast(newBroadcast(BROADCAST_CANCELLED, from, to));
			return;
		}
		File file = new File(to);
		if (file.exists() && !intent.getBooleanExtra(AudioCacheService.EXTRA_OVERWRITE, false)) {
			// Not overwriting: the file already there is the download.
			Intent downloaded = newBroadcast(BROADCAST_DOWNLOADED, from, to);
			downloaded.putExtra(AudioCacheService.EXTRA_AUTOPLAY, autoplay);
			sendBroadcast(downloaded);
			return;
		}
		sendBroadcast(newBroadcast(BROADCAST_DOWNLOADING, from, to));
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		// These two flags steer the cleanup in finally. The file is deleted only after it was
		// opened for writing and the download did not finish, so an existing file survives an HTTP
		// or MIME error.
		boolean writing = false;
		boolean done = false;
		try {
			connection = (HttpURLConnection) new URL(from).openConnection();
			String accept = intent.getStringExtra(AudioCacheService.EXTRA_ACCEPT_HEADER);
			if (accept != null && accept.length() > 0) {
				connection.setRequestProperty("Accept", accept);
			}
			int code = connection.getResponseCode();
			// Any status other than 200 is an error that carries the code and the server's
			// message.
			if (code != HttpURLConnection.HTTP_OK) {
				sendError(from, to, getString(R.string.download_error_http, code, connection.getResponseMessage()));
				return;
			}
			String mimeType = connection.getContentType();
			if (mimeType != null) {
				// Strips parameters, whitespace and case before the comparison, so "Audio/MPEG;
				// charset=x" is compared as "audio/mpeg". A missing Content-Type skips the check.
				int parameters = mimeType.indexOf(';');
				if (parameters >= 0) {
					mimeType = mimeType.substring(0, parameters);
				}
				mimeType = mimeType.trim().toLowerCase(Locale.US);
				ArrayList<String> unacceptables = intent.getStringArrayListExtra(AudioCacheService.EXTRA_UNACCEPTABLE_MIME_TYPES);
				if (unacceptables != null && unacceptables.contains(mimeType)) {
					sendError(from, to, getString(R.string.download_error_mime_type, mimeType));
					return;
				}
			}
			// The total stays 0 when the header is absent or not a number. Receivers then get 0 as
			// the total.
			long total = 0L;
			String length = connection.getHeaderField("Content-Length");
			if (length != null) {
				try {
					total = Long.parseLong(length.trim());
				} catch (NumberFormatException e) {
					total = 0L;
				}
			}
			in = connection.getInputStream();
			out = new FileOutputStream(file);
			writing = true;
			byte[] buffer = new byte[8192];
			long progress = 0L;
			long lastBroadcast = SystemClock.elapsedRealtime();
			int count;
			while ((count = in.read(buffer)) != -1) {
				// The check runs after each read but before its write, so at most one buffer is
				// read after a cancel.
				if (cancelled.contains(from)) {
					break;
				}
				out.write(buffer, 0, count);
				progress += count;
				long now = SystemClock.elapsedRealtime();
				if (now - lastBroadcast >= PROGRESS_INTERVAL_MS) {
					lastBroadcast = now;
					sendProgress(from, to, progress, total);
				}
			}
			// Closing here lets a failed flush surface as an IOException before success is
			// reported. Setting out to null keeps finally from closing it again.
			out.close();
			out = null;
			// A cancel that lands after the last read still counts. The file is deleted in finally
			// because done is still false.
			if (cancelled.contains(from)) {
				sendBroadcast(newBroadcast(BROADCAST_CANCELLED, from, to));
				return;
			}
			// The last throttled update may have been skipped, so this sends the full byte count
			// before DOWNLOADED.
			sendProgress(from, to, progress, total);
			done = true;
			Intent downloaded = newBroadcast(BROADCAST_DOWNLOADED, from, to);
			downloaded.putExtra(AudioCacheService.EXTRA_AUTOPLAY, autoplay);
			sendBroadcast(downloaded);
		} catch (IOException e) {
			String message = e.getMessage();
			// Falls back to the exception's class name when it has no message, so the ERROR
			// broadcast always has text.
			sendError(from, to, message != null && message.length() > 0 ? message : e.getClass().getSimpleName());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// the download has failed already
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing more to read
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
			// A download that did not finish leaves no partial file behind.
			if (writing && !done) {
				file.delete();
			}
		}
	}

	private Intent newBroadcast(String action, String from, String to) {
		// Gives every broadcast the default category plus both the source and the target, so
		// receivers can match it to their request.
		Intent broadcastIntent = new Intent(action);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(AudioCacheService.EXTRA_FROM_URI, from);
		broadcastIntent.putExtra(AudioCacheService.EXTRA_TO_PATH, to);
		return broadcastIntent;
	}

	private void sendProgress(String from, String to, long progress, long total) {
		Intent broadcastIntent = newBroadcast(BROADCAST_PROGRESS, from, to);
		broadcastIntent.putExtra(EXTRA_PROGRESS_BYTES, progress);
		broadcastIntent.putExtra(EXTRA_TOTAL_BYTES, total);
		sendBroadcast(broadcastIntent);
	}

	private void sendError(String from, String to, String message) {
		Intent broadcastIntent = newBroadcast(BROADCAST_ERROR, from, to);
		broadcastIntent.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, message);
		sendBroadcast(broadcastIntent);
	}
}
