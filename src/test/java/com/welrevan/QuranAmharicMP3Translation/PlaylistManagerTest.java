/*
 * Drives the three playlist manager services with the LOAD, EXPAND, SAVE and CANCEL intents and
 * checks how each manager answers. setUp registers one receiver for the five broadcast names of
 * each screen and adds them to received in arrival order. next waits for that list, takes the
 * oldest entry and checks its action, so a test must read the broadcasts in the order the manager
 * sends them. command builds the explicit intent for a screen's manager. Before EXPAND, expand
 * first puts an empty base playlist in place as the manager's current playlist. Tests that need
 * feeds start the content server, and tearDown stops it only when it was started.
 */
package com.welrevan.QuranAmharicMP3Translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import contentserver.ContentServer;

/** The playlist managers' LOAD, EXPAND, SAVE and CANCEL, sent as the screens send them. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	/**
	 * Actions and broadcasts are built as P + screen + ".PlaylistManager.action." or ".broadcast."
	 * + name, for example P + "Radio160319.PlaylistManager.action.SAVE".
	 */
	static final String P = "com.welrevan.QuranAmharicMP3Translation.";
	static final String EXTRA = P + "PlaylistManager.extra.";
	/**
	 * The content server answers on this port; cancelStopsARunningExpansion binds the same port
	 * itself, so it must not start the server.
	 */
	static final String FEEDS = "http://127.0.0.1:8765/podcasts/";

	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The receiver appends here and next removes from the front, so the list works as a queue of
	 * broadcasts not yet checked.
	 */
	final List<Intent> received = new ArrayList<>();
	SystemHost host;
	ContentServer server;

	@Before
	public void setUp() {
		host = new SystemHost();
		IntentFilter filter = new IntentFilter();
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		for (String screen : new String[] { "Podcast17861", "Podcast17862", "Radio160319" }) {
			for (String name : new String[] { "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR" }) {
				filter.addAction(P + screen + ".PlaylistManager.broadcast." + name);
			}
		}
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, filter);
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	static Intent command(String screen, String action, String fileName) {
		// The class is chosen by screen name, and any name other than the two checked falls
		// through to Podcast17861's manager.
		Intent intent = new Intent(P + screen + ".PlaylistManager.action." + action, null, RuntimeEnvironment.getApplication(),
				"Radio160319".equals(screen) ? Radio160319_PlaylistManager.class
				: "Podcast17862".equals(screen) ? Podcast17862_PlaylistManager.class : Podcast17861_PlaylistManager.class);
		// CANCEL passes null and so carries no FILENAME extra.
		return (fileName != null) ? intent.putExtra(EXTRA + "FILENAME", fileName) : intent;
	}

	/** The EXPAND intent of a screen, with the empty base playlist it hands over first. */
	static Intent expand(String screen) {
		// The base playlist has only its path, screen + "/playlist"; any screen other than
		// Podcast17861 is handed to Podcast17862's manager, so this is meant for the two podcasts
		// only.
		Playlist base = new PlaylistExpander(RuntimeEnvironment.getApplication()).setPath(screen + "/playlist").build();
		if ("Podcast17861".equals(screen)) {
			Podcast17861_PlaylistManager.setCurrentPlaylist(base);
		} else {
			Podcast17862_PlaylistManager.setCurrentPlaylist(base);
		}
		boolean first = "Podcast17861".equals(screen);
		// The resource arrays hold the screen's feed entries. SAVE_AFTER_EXPANDING makes a
		// PLAYLIST_SAVED broadcast follow PLAYLIST_EXPANDED, and the result goes to screen +
		// "_playlist.json".
		return command(screen, "EXPAND", screen + "_playlist.json")
				.putExtra(EXTRA + "FILES_RES_ID", first ? R.array.Podcast17861_track_files : R.array.Podcast17862_track_files)
				.putExtra(EXTRA + "TITLES_RES_ID", first ? R.array.Podcast17861_track_titles : R.array.Podcast17862_track_titles)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", first ? R.array.Podcast17861_track_descriptions : R.array.Podcast17862_track_descriptions)
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", first ? R.array.Podcast17861_track_types : R.array.Podcast17862_track_types)
				.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
	}

	/** The next broadcast of a manager, which must be the expected one. */
	Intent next(String screen, String name) {
		// Up to 20 s for any broadcast; the failure message is the name that was expected.
		assertTrue(name, host.waitFor(() -> !received.isEmpty(), 20000));
		Intent intent = received.remove(0);
		// A broadcast other than the expected one fails here rather than being skipped, because it
		// has already been removed.
		assertEquals(P + screen + ".PlaylistManager.broadcast." + name, intent.getAction());
		return intent;
	}

	@Test
	public void loadGivesASavedPlaylistYoungerThanTheLimit() throws Exception {
		String uri = FEEDS + "podcast17862/episode-1.mp3";
		Playlist saved = new PlaylistExpander("Podcast17862/playlist", "Episodes")
				.setTracks(Collections.singletonList(new AudioItem(uri))).build();
		new PlaylistFile(saved).save(app, "Podcast17862_playlist.json");
		// MAX_AGE_MILLISECS of 86400000 is 24 hours, so a playlist saved just now loads.
		Intent load = command("Podcast17862", "LOAD", "Podcast17862_playlist.json").putExtra(EXTRA + "MAX_AGE_MILLISECS", 86400000L);
		app.startService(load);
		next("Podcast17862", "PLAYLIST_LOADED");
		assertEquals(uri, Podcast17862_PlaylistManager.getCurrentPlaylist().getItemUri(0));

		// Saved 25 hours ago: stale.
		File file = app.getFileStreamPath("Podcast17862_playlist.json");
		// The saved JSON keeps its save time in "timestamp"; moving it back 25 × 3600000 =
		// 90000000 ms puts it past the 86400000 limit, so the same LOAD now reports STALE.
		JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		json.put("timestamp", json.getLong("timestamp") - 25 * 3600000L);
		Files.write(file.toPath(), json.toString().getBytes("UTF-8"));
		app.startService(load);
		assertEquals("STALE", next("Podcast17862", "PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));

		// With the file gone, the same LOAD reports NOT_FOUND instead of STALE.
		assertTrue(file.delete());
		app.startService(load);
		assertEquals("NOT_FOUND", next("Podcast17862", "PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void expandFetchesEachFeedAndSaves() throws Exception {
		server = SystemHost.startContent();
		app.startService(expand("Podcast17861"));
		next("Podcast17861", "PLAYLIST_EXPANDED");
		Playlist playlist = Podcast17861_PlaylistManager.getCurrentPlaylist();
		// Podcast17861's two feeds each list two episodes, in feed order: index 0 is the first
		// recitation and index 3 the second translation.
		assertEquals(4, playlist.getSize());
		assertEquals(FEEDS + "podcast17861-recitation/recitation-1.mp3", playlist.getItemUri(0));
		assertEquals(FEEDS + "podcast17861-translation/translation-2.mp3", playlist.getItemUri(3));
		next("Podcast17861", "PLAYLIST_SAVED");
		// Reading the file back shows that the save wrote the four expanded tracks, not the empty
		// base playlist.
		PlaylistFile file = new PlaylistFile();
		file.load(app, "Podcast17861_playlist.json");
		assertEquals(4, file.toPlaylist(app).getSize());
	}

	@Test
	public void saveWritesTheCurrentPlaylist() throws Exception {
		// The radio playlist comes straight from the resource arrays, and the round trip through
		// SAVE and PlaylistFile must give equal track lists.
		Playlist radio = new PlaylistExpander(app).setPath("Radio160319/playlist").addTracks(app, R.array.Radio160319_track_files,
				R.array.Radio160319_track_titles, R.array.Radio160319_track_descriptions, R.array.Radio160319_track_types).build();
		Radio160319_PlaylistManager.setCurrentPlaylist(radio);
		app.startService(command("Radio160319", "SAVE", "Radio160319_playlist.json"));
		next("Radio160319", "PLAYLIST_SAVED");
		PlaylistFile file = new PlaylistFile();
		file.load(app, "Radio160319_playlist.json");
		assertEquals(radio.getTracks(), file.toPlaylist(app).getTracks());
	}

	@Test
	public void cancelStopsARunningExpansion() throws Exception {
		// A feed host that takes the connection and never answers.
		try (ServerSocket silent = new ServerSocket(8765, 1, InetAddress.getByName("127.0.0.1"))) {
			silent.setSoTimeout(20000);
			app.startService(expand("Podcast17862"));
			// Runs pending work so the started service receives EXPAND before this thread blocks
			// in accept.
			host.idle();
			try (Socket feed = silent.accept()) {
				// The expander has asked for the feed and waits for it.
				feed.setSoTimeout(20000);
				// Only the request line is read, and the 20 s read timeout keeps this from
				// hanging.
				String request = new BufferedReader(new InputStreamReader(feed.getInputStream())).readLine();
				assertTrue(request, request.startsWith("GET /podcasts/podcast17862/feed.xml"));
				// The feed connection stays open inside the try block, so the expansion is still
				// waiting on it when CANCEL arrives.
				app.startService(command("Podcast17862", "CANCEL", null));
				// Well before the feed's read timeout.
				assertEquals("CANCELLED_EXPANDING", next("Podcast17862", "ERROR").getStringExtra(EXTRA + "STATUS"));
			}
		}
	}

	@Test
	public void unreachableFeedGivesErrorExpanding() {
		// Nothing listens on the feeds' port.
		app.startService(expand("Podcast17862"));
		Intent error = next("Podcast17862", "ERROR");
		assertEquals("ERROR_EXPANDING", error.getStringExtra(EXTRA + "STATUS"));
		assertEquals("Podcast17862/playlist", error.getStringExtra(EXTRA + "PLAYLIST_ID"));
		// A failed expansion saves nothing, even with SAVE_AFTER_EXPANDING set.
		assertFalse(app.getFileStreamPath("Podcast17862_playlist.json").exists());
	}
}
