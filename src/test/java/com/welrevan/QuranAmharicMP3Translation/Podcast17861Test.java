/*
 * Exercises the Podcast17861 list screen and its episode screen against the content server, by
 * calling the screens' menu and click callbacks directly. setUp starts the server and takes
 * AudioService and AudioCacheService from SystemHost, then waits until the list's adapter holds 4
 * items. contextItem and optionsMenu build fresh menus and fill them through the activity's own
 * callbacks, so tests see the entries the screen offers in its current state. option selects an
 * item only when it is visible. openEpisode clicks a row, checks that the recorded intent targets
 * Podcast17861_Episode and builds that activity from the intent.
 */
package com.welrevan.QuranAmharicMP3Translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class Podcast17861Test {
	ContentServer server;
	SystemHost host;
	Podcast17861 screen;
	ListView list;
	AudioService audio;
	AudioCacheService cache;

	@Before
	public void setUp() throws Exception {
		server = SystemHost.startContent();
		host = new SystemHost();
		audio = host.service(AudioService.class);
		cache = host.service(AudioCacheService.class);
		screen = Robolectric.buildActivity(Podcast17861.class).setup().get();
		list = screen.getListView();
		// 4 is both feeds' two episodes each; until the expansion ends, the adapter holds the
		// feeds themselves.
		assertTrue(host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4, 20000));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	AudioItem item(int position) {
		// Reads the adapter rather than the laid-out children, so positions work whether or not
		// their rows are on screen.
		return (AudioItem) list.getAdapter().getItem(position);
	}

	/** The entry of the row's context menu as the screen builds it, or null when it offers none. */
	static MenuItem contextItem(Activity activity, View view, int position, int titleId) {
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		// The position doubles as the row id, and the screen fills the builder as it would for a
		// long press. Titles are matched by string, and null comes back when the screen leaves
		// that entry out, as with Delete before a download.
		activity.onCreateContextMenu(menu, view, new AdapterView.AdapterContextMenuInfo(view, position, position));
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(activity.getString(titleId))) {
				return menu.getItem(i);
			}
		}
		return null;
	}

	/** The options menu as the window builds and prepares it when the user opens it. */
	static android.view.Menu optionsMenu(Activity activity) {
		android.view.Menu menu = new MenuBuilder(activity);
		// Creating and then preparing the panel is the order the window uses; preparing is what
		// sets each item's visibility from the screen's state.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	static boolean option(Activity activity, int id) {
		MenuItem item = optionsMenu(activity).findItem(id);
		// An item that is hidden is not selected and gives false; an id the menu lacks makes
		// findItem return null and this throw.
		return item.isVisible() && activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
	}

	void select(int position, int titleId) {
		MenuItem item = contextItem(screen, list, position, titleId);
		assertNotNull(screen.getString(titleId), item);
		assertTrue(screen.onContextItemSelected(item));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	String rowText(int position, int id) {
		// A new row view is built with no view to reuse, so its text shows the adapter's state at
		// this moment.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheEpisodesOfItsFeeds() {
		String[] titles = { "recitation-1", "recitation-2", "translation-1", "translation-2" };
		for (int i = 0; i < 4; i++) {
			assertEquals(titles[i], rowText(i, R.id.row_title));
		}
		assertEquals("http://127.0.0.1:8765/podcasts/podcast17861-translation/translation-1.mp3", item(2).getUri());
	}

	@Test
	public void downloadsAndPlaysThenDeletes() {
		String uri = item(0).getUri();
		assertNull(contextItem(screen, list, 0, R.string.audio_context_menu_delete));
		select(0, R.string.audio_context_menu_download_and_play);
		assertTrue(host.waitFor(() -> audio.isPlaying() && audio.isPlayingFile() && uri.equals(audio.getCurrentFile()), 20000));
		// The cached copy must be as long as the served file, so the whole episode was downloaded
		// before it played.
		File file = new File(cache.getFilePath(uri));
		assertEquals(new File(SystemHost.CONTENT, "podcasts/podcast17861-recitation/recitation-1.mp3").length(), file.length());
		assertEquals(screen.getString(R.string.cache_status_playing), rowText(0, R.id.row_status));

		select(0, R.string.audio_context_menu_delete);
		// Delete removes both the file and the cache's record of it, and the screen confirms with
		// a toast.
		assertTrue(host.waitFor(() -> !file.exists() && !cache.hasFile(uri), 20000));
		assertEquals(screen.getString(R.string.downloaded_file_deleted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trackInfoShowsTheEpisode() {
		select(1, R.string.audio_context_menu_track_info);
		// The progress dialog gives way to the track info dialog once the metadata is read.
		assertTrue(host.waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null, 20000));
		assertEquals("recitation-2", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());

		// A screen restored with the dialog open prepares it before its playlist is back: the
		// asset is looked up without the playlist's folder, and the failure is shown.
		Podcast17861 restored = Robolectric.buildActivity(Podcast17861.class).setup().get();
		// The fields are set directly, so the dialog is prepared without the playlist and without
		// a selected row.
		assertNull(restored.playlist);
		restored.trackInfoItem = new AudioItem("recitation-1.mp3");
		restored.showDialog(Podcast17861.DIALOG_GETTING_TRACK_INFO);
		host.idle();
		assertEquals(restored.getString(R.string.error_message, "recitation-1.mp3"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsTheEpisode() {
		select(3, R.string.audio_context_menu_share);
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		String text = sent.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("translation-2") && text.contains(item(3).getUri()));
	}

	@Test
	public void repeatAndRefreshFromTheOptionsMenu() {
		assertTrue(option(screen, R.id.repeat_mode_all));
		// The repeat mode is stored in the screen's preferences by its enum name and applied to
		// the playlist at once.
		assertEquals("ALL_TRACKS", screen.getSharedPreferences(Podcast17861.PREFS, 0).getString(Podcast17861.PREFS_REPEAT_MODE, ""));
		assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());

		AudioItem old = item(0);
		MenuItem refresh = optionsMenu(screen).findItem(R.id.refresh);
		assertTrue(screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, refresh));
		// While the refresh runs, its menu item carries an action view.
		assertNotNull(refresh.getActionView());
		// A different object at row 0, a count back at 4 and the action view gone together show
		// that a full reload finished.
		assertTrue(host.waitFor(() -> item(0) != old && list.getAdapter().getCount() == 4 && refresh.getActionView() == null, 20000));
	}

	Podcast17861_Episode openEpisode(int position) {
		shadowOf(list).performItemClick(position);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Podcast17861_Episode.class.getName(), intent.getComponent().getClassName());
		// Built from the click's intent, the episode screen gets the track the list chose.
		Podcast17861_Episode episode = Robolectric.buildActivity(Podcast17861_Episode.class, intent).setup().get();
		host.idle();
		return episode;
	}

	@Test
	public void episodeShowsPlaysPausesAndSeeks() {
		Podcast17861_Episode episode = openEpisode(2);
		assertEquals("translation-1", text(episode, R.id.title_text));
		// Row 2 is track 3 when counted from one, out of the playlist's 4.
		assertEquals("3 of 4", text(episode, R.id.track_text));
		String description = item(2).getDescription();
		// An episode without a description shows the no_description text instead.
		assertEquals(description != null ? description : episode.getString(R.string.no_description), text(episode, R.id.description_text));
		View play = episode.findViewById(R.id.play);
		View pause = episode.findViewById(R.id.pause);

		play.performClick();
		assertTrue(host.waitFor(() -> audio.isPlaying() && pause.getVisibility() == View.VISIBLE && play.getVisibility() == View.GONE, 20000));
		assertEquals(item(2).getUri(), audio.getCurrentFile());
		SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
		// setProgress alone does not seek; the start and stop tracking calls make the screen move
		// the player there. Progress and position share units, so 4000 on the bar gives a position
		// of at least 4000.
		seekBar.setProgress(4000);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		assertTrue(host.waitFor(() -> audio.getPosition() >= 4000, 20000));

		pause.performClick();
		assertTrue(host.waitFor(() -> audio.isPaused() && play.getVisibility() == View.VISIBLE, 20000));
		assertEquals(episode.getString(R.string.cache_status_paused), text(episode, R.id.status_text));
		// Rewind and stop work from the paused state through the options menu, and each is awaited
		// on the service.
		assertTrue(option(episode, R.id.rewind));
		assertTrue(host.waitFor(() -> audio.getPosition() == 0, 20000));
		assertTrue(option(episode, R.id.stop));
		assertTrue(host.waitFor(() -> audio.isStopped(), 20000));
	}

	@Test
	public void episodeDownloadsWithProgressAndDeletes() {
		Podcast17861_Episode episode = openEpisode(1);
		String uri = item(1).getUri();
		assertTrue(option(episode, R.id.download));
		String downloaded = episode.getString(R.string.cache_status_downloaded);
		// Both the cache's record and the status text must show the download before the file is
		// checked.
		assertTrue(host.waitFor(() -> cache.hasFile(uri) && downloaded.equals(text(episode, R.id.status_text)), 20000));
		assertTrue(new File(cache.getFilePath(uri)).exists());
		// The bar followed the download's progress and hid itself at the end.
		ProgressBar progress = (ProgressBar) episode.findViewById(R.id.download_progress);
		assertTrue(progress.getMax() > 0 && progress.getProgress() == progress.getMax() && progress.getVisibility() == View.GONE);
		// Once the episode is cached, the download entry is hidden.
		assertFalse(optionsMenu(episode).findItem(R.id.download).isVisible());
		assertTrue(option(episode, R.id.delete));
		assertTrue(host.waitFor(() -> !cache.hasFile(uri), 20000));
		assertEquals(episode.getString(R.string.status_deleted), text(episode, R.id.status_text));
		assertTrue(option(episode, R.id.preferences));
		// The preferences entry opens PodcastPreferences.
		assertEquals(PodcastPreferences.class.getName(), shadowOf(episode).getNextStartedActivity().getComponent().getClassName());
	}
}
