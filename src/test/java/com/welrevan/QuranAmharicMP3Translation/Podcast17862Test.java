/*
 * Exercises the Podcast17862 list screen the way a user would: long-pressing the laid-out rows and
 * choosing context menu entries by their English titles, against the content server. setUp waits
 * until the list view has 3 child rows, one per episode of the feed. options reads the menu the
 * window already holds and prepares it again. step runs the main looper one task at a time and
 * delivers the recorded service intents itself, so a test can stop in a passing state such as
 * DOWNLOADING. contextMenu and choose go through the dialog that a long press opens.
 */
package com.welrevan.QuranAmharicMP3Translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class Podcast17862Test {
	static final String EPISODES = "http://127.0.0.1:8765/podcasts/podcast17862/episode-";
	ContentServer server;
	SystemHost host;
	Podcast17862 screen;
	ListView list;
	AudioService audio;
	AudioCacheService cache;

	@Before
	public void setUp() throws Exception {
		server = SystemHost.startContent();
		host = new SystemHost();
		screen = startList(host);
		list = screen.getListView();
		audio = host.service(AudioService.class);
		cache = host.service(AudioCacheService.class);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Starts the list and waits until the feed has become its episodes' rows. */
	static Podcast17862 startList(SystemHost host) {
		Podcast17862 screen = Robolectric.buildActivity(Podcast17862.class).setup().get();
		// Counts the laid-out child views, which become the three episode rows once the feed has
		// been expanded.
		assertTrue(host.waitFor(() -> screen.getListView().getChildCount() == 3, 20000));
		return screen;
	}

	/** The options menu as the window shows it, prepared as on opening. */
	static Menu options(Activity activity) {
		// The window's panel for the options menu is read through reflection, with false so that
		// no new panel is created. The result is the menu the activity filled, and preparing it
		// applies the visibility it would have on opening.
		Menu menu = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false)), "menu");
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	/** Runs the main looper a task at a time, handing started services their intents, until the condition holds. */
	static boolean step(SystemHost host, BooleanSupplier condition) throws Exception {
		// The condition is tested before each step. The deadline is 20 s, checked after the next
		// service intent is taken.
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); ) {
			Intent intent = shadowOf(host.app).getNextStartedService();
			if (System.currentTimeMillis() > end) {
				return false;
			} else if (intent != null) {
				// Each recorded start is handed to the SystemHost's instance of its service with
				// flags 0 and start id 1.
				host.service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class)).onStartCommand(intent, 0, 1);
			} else if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			} else {
				// With nothing to run, a 5 ms sleep lets background threads move on before the
				// condition is tested again.
				Thread.sleep(5);
			}
		}
		return true;
	}

	/** Long-presses the row: the entries of the context menu that opens. */
	List<String> contextMenu(int row) {
		// The long press opens the context menu as an AlertDialog, and each of its list entries is
		// a MenuItem.
		list.getChildAt(row).performLongClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < dialog.getListView().getCount(); i++) {
			titles.add(((MenuItem) dialog.getListView().getItemAtPosition(i)).getTitle().toString());
		}
		return titles;
	}

	void choose(int row, String title) {
		List<String> titles = contextMenu(row);
		// The entry is clicked by its index in the dialog's list, with no view passed.
		assertTrue(titles + " lacks " + title, titles.contains(title));
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, titles.indexOf(title), 0);
	}

	String status(int row) {
		// Reads the laid-out row, so it sees what the screen shows now.
		return ((TextView) list.getChildAt(row).findViewById(R.id.row_status)).getText().toString();
	}

	@Test
	public void listsTheFeedsEpisodes() {
		for (int row = 0; row < 3; row++) {
			TextView date = list.getChildAt(row).findViewById(R.id.row_date);
			assertEquals("episode-" + (row + 1), ((TextView) list.getChildAt(row).findViewById(R.id.row_title)).getText());
			assertTrue(date.getText().length() > 0);
			// Before anything is played or downloaded, no row shows a status.
			assertEquals("", status(row));
		}
	}

	@Test
	public void streamsPausesRewindsAndStops() {
		choose(0, "Stream");
		assertTrue(host.waitFor(() -> audio.isPlayingStream() && audio.getPosition() > 0 && "Streaming".equals(status(0)), 10000));
		assertEquals(EPISODES + "1.mp3", audio.getCurrentFile());
		// While row 0 streams, its menu offers these six entries in this order.
		assertEquals(Arrays.asList("Download", "Pause", "Stop", "Rewind", "Track info", "Share"), contextMenu(0));
		// The episode the player leaves for another can be streamed again.
		choose(1, "Stream");
		assertTrue(host.waitFor(() -> "Streaming".equals(status(1)), 10000));
		// When the player moves to row 1, row 0 leaves STREAMING and PLAYING, shows Stopped and
		// offers Stream again.
		assertFalse(Arrays.asList(CacheStatus.STREAMING, CacheStatus.PLAYING).contains(cache.getStatus(EPISODES + "1.mp3")));
		assertTrue(host.waitFor(() -> "Stopped".equals(status(0)), 10000));
		assertTrue(contextMenu(0).contains("Stream"));
		choose(0, "Stream");
		assertTrue(host.waitFor(() -> "Streaming".equals(status(0)), 10000));
		choose(0, "Pause");
		assertTrue(host.waitFor(audio::isPaused, 10000));
		choose(0, "Rewind");
		assertTrue(host.waitFor(() -> audio.getPosition() == 0, 10000));
		choose(0, "Stop");
		assertTrue(host.waitFor(audio::isStopped, 10000));
	}

	@Test
	public void downloadsAndDeletes() {
		String uri = EPISODES + "2.mp3";
		choose(1, "Download");
		assertTrue(host.waitFor(() -> "Downloaded".equals(status(1)), 10000));
		File file = new File(cache.getFilePath(uri));
		assertTrue(file.isFile());
		// A downloaded episode offers Play and Delete in place of Download and Stream.
		assertEquals(Arrays.asList("Play", "Delete", "Track info", "Share"), contextMenu(1));
		choose(1, "Delete");
		assertTrue(host.waitFor(() -> !file.exists() && !cache.hasFile(uri), 10000));
		assertEquals("Downloaded file deleted", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadsAndPlays() {
		choose(2, "Download and play");
		assertTrue(host.waitFor(() -> audio.isPlayingFile() && audio.isPlaying(), 10000));
		assertEquals(EPISODES + "3.mp3", audio.getCurrentFile());
		assertTrue(cache.hasFile(EPISODES + "3.mp3"));
		assertTrue(host.waitFor(() -> "Playing".equals(status(2)), 10000));
	}

	@Test
	public void cancelsARunningDownload() throws Exception {
		String uri = EPISODES + "1.mp3";
		choose(0, "Download");
		// step delivers the download's service intent and stops as soon as the cache reports
		// DOWNLOADING, before the file is complete.
		assertTrue(step(host, () -> cache.getStatus(uri) == CacheStatus.DOWNLOADING));
		choose(0, "Cancel download");
		// The cancel intent is only peeked at, not run; the test checks that it names the
		// download's URI.
		Intent cancel = shadowOf(host.app).peekNextStartedService();
		assertEquals(FileDownloader.ACTION_CANCEL, cancel.getAction());
		assertEquals(uri, cancel.getStringExtra(AudioCacheService.EXTRA_FROM_URI));
	}

	@Test
	public void showsTrackInfo() {
		choose(0, "Track info");
		assertTrue(host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null, 10000));
		assertEquals("episode-1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText());
	}

	@Test
	public void sharesAnEpisode() {
		choose(0, "Share");
		Intent send = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// Shared text has the form "Listening to <title> (<part>) <uri>", and only its two ends
		// are checked.
		assertTrue(text, text.startsWith("Listening to episode-1 (") && text.endsWith(") " + EPISODES + "1.mp3"));
	}

	@Test
	public void optionsMenuGoesToTheCurrentTrackAndSetsRepeat() {
		// The current-track entry is hidden until something plays.
		assertFalse(options(screen).findItem(R.id.goto_current_track).isVisible());
		choose(1, "Stream");
		assertTrue(host.waitFor(audio::isPlaying, 10000));
		Menu menu = options(screen);
		assertTrue(menu.findItem(R.id.goto_current_track).isVisible());
		menu.performIdentifierAction(R.id.goto_current_track, 0);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Podcast17862_Episode.class.getName(), intent.getComponent().getClassName());
		// The episode screen is opened at the playing track, row 1.
		assertEquals(1, intent.getIntExtra("TRACK_INDEX", -1));
		menu.performIdentifierAction(R.id.repeat_mode_all, 0);
		assertEquals(RepeatMode.ALL_TRACKS, audio.getPlaylist().getRepeatMode());
		// the repeat indicator steps on from the mode that is set
		View repeatBox = new View(screen);
		repeatBox.setId(R.id.indicator_repeat_box);
		screen.onClick(repeatBox);
		// The indicator steps on from the mode set: ALL_TRACKS to OFF, then OFF to ONE_TRACK.
		assertEquals(RepeatMode.OFF, audio.getPlaylist().getRepeatMode());
		screen.onClick(repeatBox);
		assertEquals(RepeatMode.ONE_TRACK, audio.getPlaylist().getRepeatMode());
	}

	@Test
	public void optionsMenuRefreshesAndOpensPreferences() {
		Menu menu = options(screen);
		// The list's options menu has no share entry.
		assertNull(menu.findItem(R.id.share));
		menu.performIdentifierAction(R.id.refresh, 0);
		assertNotNull(menu.findItem(R.id.refresh).getActionView());
		// The refresh's action view stays until the reload ends, after which the list again holds
		// the 3 episodes.
		assertTrue(host.waitFor(() -> menu.findItem(R.id.refresh).getActionView() == null, 10000));
		assertEquals(3, list.getAdapter().getCount());
		menu.performIdentifierAction(R.id.preferences, 0);
		assertEquals(PodcastPreferences.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
