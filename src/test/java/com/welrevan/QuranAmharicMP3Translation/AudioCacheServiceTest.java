/*
 * Exercises AudioCacheService under Robolectric against the local content server that SystemHost
 * starts; each test sends the service intents as the screens do and then waits for its broadcasts.
 * setUp registers one receiver for the progress broadcast and the seven cache broadcasts,
 * collecting them in received. sent filters that list by action, and await runs a step, then
 * returns the first matching broadcast that arrives after it, failing after 20 seconds. The tests
 * cover downloading, cancelling, deleting, saving and loading the cache file, and two downloads
 * that fail.
 */
package com.welrevan.QuranAmharicMP3Translation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	/**
	 * Every URI the tests download points at the local content server, which setUp starts and
	 * tearDown stops around each test.
	 */
	static final String SERVER = "http://127.0.0.1:" + SystemHost.PORT;
	static final String EPISODE = SERVER + "/podcasts/podcast17862/episode-1.mp3";

	final Application app = RuntimeEnvironment.getApplication();
	/** The broadcasts as a screen's receiver gets them, on the main thread. */
	final List<Intent> received = new ArrayList<Intent>();
	ContentServer server;
	SystemHost host;
	AudioCacheService cache;

	@Before
	public void setUp() throws Exception {
		server = SystemHost.startContent();
		host = new SystemHost();
		// The tests read this instance's map (hasFile, getStatus, getFilePath) after sending
		// intents through app.startService, so they rely on both reaching the same service.
		cache = host.service(AudioCacheService.class);
		IntentFilter filter = new IntentFilter(FileDownloader.BROADCAST_PROGRESS);
		for (String action : new String[] { AudioCacheService.BROADCAST_DOWNLOADED, AudioCacheService.BROADCAST_ALREADY_IN_CACHE,
				AudioCacheService.BROADCAST_DELETED, AudioCacheService.BROADCAST_SAVED, AudioCacheService.BROADCAST_LOADED,
				AudioCacheService.BROADCAST_ERROR, AudioCacheService.BROADCAST_STATUS_CHANGE }) {
			filter.addAction(action);
		}
		// Lets broadcasts that carry the default category still match, since a filter must list
		// each category an intent has.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, filter);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void downloadFetchesTheFileOnceWithProgress() throws Exception {
		Intent downloaded = await(AudioCacheService.BROADCAST_DOWNLOADED, () -> start(AudioCacheService.ACTION_DOWNLOAD, EPISODE));
		File file = new File(downloaded.getStringExtra(AudioCacheService.EXTRA_TO_PATH));
		byte[] source = Files.readAllBytes(new File(SystemHost.CONTENT, "podcasts/podcast17862/episode-1.mp3").toPath());
		assertArrayEquals(source, Files.readAllBytes(file.toPath()));
		// Only the last progress broadcast is checked: its byte count and its total must both
		// equal the source file's length.
		List<Intent> progresses = sent(FileDownloader.BROADCAST_PROGRESS);
		Intent progress = progresses.get(progresses.size() - 1);
		assertEquals(EPISODE, progress.getStringExtra(AudioCacheService.EXTRA_FROM_URI));
		assertEquals(source.length, progress.getLongExtra(FileDownloader.EXTRA_PROGRESS_BYTES, 0));
		assertEquals(source.length, progress.getLongExtra(FileDownloader.EXTRA_TOTAL_BYTES, 0));
		assertTrue(cache.hasFile(EPISODE));
		assertEquals(file.getPath(), cache.getFilePath(EPISODE));
		assertEquals(CacheStatus.DOWNLOADED, cache.getStatus(EPISODE));

		// A second request for a URI whose file exists answers ALREADY_IN_CACHE with the same
		// path, and the DOWNLOADED count stays at one.
		Intent again = await(AudioCacheService.BROADCAST_ALREADY_IN_CACHE, () -> start(AudioCacheService.ACTION_DOWNLOAD, EPISODE));
		assertEquals(file.getPath(), again.getStringExtra(AudioCacheService.EXTRA_TO_PATH));
		assertEquals(1, sent(AudioCacheService.BROADCAST_DOWNLOADED).size());

		// An entry whose file is gone is downloaded again.
		assertTrue(file.delete());
		await(AudioCacheService.BROADCAST_DOWNLOADED, () -> start(AudioCacheService.ACTION_DOWNLOAD, EPISODE));
		assertArrayEquals(source, Files.readAllBytes(new File(cache.getFilePath(EPISODE)).toPath()));
		// Still one ALREADY_IN_CACHE: the third request downloaded again instead of reporting the
		// stale entry.
		assertEquals(1, sent(AudioCacheService.BROADCAST_ALREADY_IN_CACHE).size());
	}

	@Test
	public void cancelledDownloadEndsCancelled() {
		// The radio stream never ends, so its download is still running when the cancel comes.
		String stream = SERVER + "/radio/channel-one/";
		start(AudioCacheService.ACTION_DOWNLOAD, stream);
		// Waits up to 20 seconds for DOWNLOADING, so the cancel below meets a running download
		// rather than a pending one.
		assertTrue(host.waitFor(() -> cache.getStatus(stream) == CacheStatus.DOWNLOADING, 20000));
		cache.cancelDownload(stream);
		// The status extra carries the CacheStatus name as a string, so the loop compares it with
		// "CANCELLED" and also matches on the stream's URI.
		assertTrue(host.waitFor(() -> {
			for (Intent intent : sent(AudioCacheService.BROADCAST_STATUS_CHANGE)) {
				if (stream.equals(intent.getStringExtra(AudioCacheService.EXTRA_FILE))
						&& "CANCELLED".equals(intent.getStringExtra(AudioCacheService.EXTRA_STATUS))) {
					return true;
				}
			}
			return false;
		}, 20000));
		// After the cancel no entry remains, yet getFilePath still answers for the URI, and no
		// partial file is left at that path.
		assertFalse(cache.hasFile(stream));
		assertFalse(new File(cache.getFilePath(stream)).exists());
	}

	@Test
	public void deleteRemovesTheFile() {
		Intent downloaded = await(AudioCacheService.BROADCAST_DOWNLOADED, () -> start(AudioCacheService.ACTION_DOWNLOAD, EPISODE));
		File file = new File(downloaded.getStringExtra(AudioCacheService.EXTRA_TO_PATH));
		Intent deleted = await(AudioCacheService.BROADCAST_DELETED, () -> start(AudioCacheService.ACTION_DELETE, EPISODE));
		// DELETED names the URI in EXTRA_FROM_URI, while ERROR below uses EXTRA_FILE.
		assertEquals(EPISODE, deleted.getStringExtra(AudioCacheService.EXTRA_FROM_URI));
		assertFalse(file.exists());
		assertFalse(cache.hasFile(EPISODE));
	}

	@Test
	public void savedCacheLoadsInANewServiceAndSwitchesBySavingFirst() {
		String path = await(AudioCacheService.BROADCAST_DOWNLOADED, () -> start(AudioCacheService.ACTION_DOWNLOAD, EPISODE))
				.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
		// A marked progress value, checked after the load to show that progress is saved with the
		// entry.
		cache.setProgress(EPISODE, 1234);
		Intent save = new Intent(AudioCacheService.ACTION_SAVE_CACHE, null, app, AudioCacheService.class);
		save.putExtra(AudioCacheService.EXTRA_FILENAME, "Podcast17862_cache.dat");
		assertEquals("Podcast17862_cache.dat", await(AudioCacheService.BROADCAST_SAVED, () -> app.startService(save))
				.getStringExtra(AudioCacheService.EXTRA_FILENAME));

		// A second instance, built apart from the host and given the load intent through
		// onStartCommand directly, so everything it knows must come from the saved file.
		AudioCacheService fresh = Robolectric.buildService(AudioCacheService.class).create().get();
		Intent load = new Intent(AudioCacheService.ACTION_LOAD_CACHE, null, app, AudioCacheService.class);
		load.putExtra(AudioCacheService.EXTRA_FILENAME, "Podcast17862_cache.dat");
		await(AudioCacheService.BROADCAST_LOADED, () -> fresh.onStartCommand(load, 0, 1));
		assertTrue(fresh.hasFile(EPISODE));
		assertEquals(path, fresh.getFilePath(EPISODE));
		assertEquals(1234, fresh.getProgress(EPISODE));
		assertEquals(CacheStatus.DOWNLOADED, fresh.getStatus(EPISODE));

		// Switching files saves the current one before the other is loaded.
		fresh.setProgress(EPISODE, 2000);
		assertEquals("Podcast17861_cache.dat", await(AudioCacheService.BROADCAST_LOADED, () -> fresh.requestCache("Podcast17861_cache.dat"))
				.getStringExtra(AudioCacheService.EXTRA_FILENAME));
		// After Podcast17861_cache.dat is loaded, the episode has no entry at all.
		assertFalse(fresh.contains(EPISODE));
		await(AudioCacheService.BROADCAST_LOADED, () -> fresh.requestCache("Podcast17862_cache.dat"));
		// 2000, not the 1234 written by the save intent above, shows that the switch saved the
		// value set just before it.
		assertEquals(2000, fresh.getProgress(EPISODE));
	}

	@Test
	public void downloadErrors() throws Exception {
		// Binds a free local port by asking for port 0, then closes it, leaving a URI where
		// nothing listens, so the connection fails.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		String closed = "http://127.0.0.1:" + socket.getLocalPort() + "/episode.mp3";
		socket.close();
		Intent error = await(AudioCacheService.BROADCAST_ERROR, () -> start(AudioCacheService.ACTION_DOWNLOAD, closed));
		assertEquals(closed, error.getStringExtra(AudioCacheService.EXTRA_FILE));
		assertEquals(CacheStatus.ERROR, cache.getStatus(closed));

		// The status page answers text/html, which the cache refuses.
		String page = SERVER + "/radio/channel-one/7.html";
		error = await(AudioCacheService.BROADCAST_ERROR, () -> start(AudioCacheService.ACTION_DOWNLOAD, page));
		assertEquals(page, error.getStringExtra(AudioCacheService.EXTRA_FILE));
		// The error message names the refused content type, and no file is left at the path this
		// URI maps to.
		assertTrue(error.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE).contains("text/html"));
		assertEquals(CacheStatus.ERROR, cache.getStatus(page));
		assertFalse(new File(cache.getFilePath(page)).exists());
	}

	/** Sends the cache service an intent as the screens do. */
	void start(String action, String uri) {
		Intent intent = new Intent(action, null, app, AudioCacheService.class);
		intent.putExtra(AudioCacheService.EXTRA_FROM_URI, uri);
		// Every download request goes out with autoplay off.
		intent.putExtra(AudioCacheService.EXTRA_AUTOPLAY, false);
		app.startService(intent);
	}

	List<Intent> sent(String action) {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent intent : received) {
			if (action.equals(intent.getAction())) {
				found.add(intent);
			}
		}
		return found;
	}

	/** Runs the step and returns the first broadcast of the action that follows it. */
	Intent await(String action, Runnable step) {
		// Broadcasts of the action that arrived before the step are counted first, so the one at
		// index before is the first new one; with two DOWNLOADED already received, for example,
		// await returns the third.
		int before = sent(action).size();
		step.run();
		// The action is the failure message when none arrives within 20 seconds.
		assertTrue(action, host.waitFor(() -> sent(action).size() > before, 20000));
		return sent(action).get(before);
	}
}
