package com.welrevan.QuranAmharicMP3Translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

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
		// Other test runs on this machine may hold the stand-in's port for a while.
		for (int i = 0; server == null; i++) {
			try {
				server = SystemHost.startContent();
			} catch (java.net.BindException e) {
				if (i == 600) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		host = new SystemHost();
		audio = host.service(AudioService.class);
		cache = host.service(AudioCacheService.class);
		screen = Robolectric.buildActivity(Podcast17861.class).setup().get();
		list = screen.getListView();
		assertTrue(host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4, 20000));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	AudioItem item(int position) {
		return (AudioItem) list.getAdapter().getItem(position);
	}

	/** The entry of the row's context menu as the screen builds it, or null when it offers none. */
	static MenuItem contextItem(Activity activity, View view, int position, int titleId) {
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		activity.onCreateContextMenu(menu, view, new AdapterView.AdapterContextMenuInfo(view, position, position));
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(activity.getString(titleId))) {
				return menu.getItem(i);
			}
		}
		return null;
	}

	void select(int position, int titleId) {
		MenuItem item = contextItem(screen, list, position, titleId);
		assertNotNull(screen.getString(titleId), item);
		assertTrue(screen.onContextItemSelected(item));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheEpisodesOfItsFeeds() {
		String[] titles = { "recitation-1", "recitation-2", "translation-1", "translation-2" };
		for (int i = 0; i < 4; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.row_title)).getText().toString());
		}
		assertEquals("http://127.0.0.1:8765/podcasts/podcast17861-translation/translation-1.mp3", item(2).getUri());
	}

	@Test
	public void downloadsAndPlaysThenDeletes() {
		String uri = item(0).getUri();
		assertNull(contextItem(screen, list, 0, R.string.audio_context_menu_delete));
		select(0, R.string.audio_context_menu_download_and_play);
		assertTrue(host.waitFor(() -> audio.isPlaying() && audio.isPlayingFile() && uri.equals(audio.getCurrentFile()), 20000));
		File file = new File(cache.getFilePath(uri));
		assertEquals(new File(SystemHost.CONTENT, "podcasts/podcast17861-recitation/recitation-1.mp3").length(), file.length());

		select(0, R.string.audio_context_menu_delete);
		assertTrue(host.waitFor(() -> !file.exists() && !cache.hasFile(uri), 20000));
		assertEquals(screen.getString(R.string.downloaded_file_deleted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trackInfoShowsTheEpisode() {
		select(1, R.string.audio_context_menu_track_info);
		assertTrue(host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 20000));
		View info = ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);
		assertEquals("recitation-2", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
		assertEquals(item(1).getDescription(), ((TextView) info.findViewById(R.id.description_text)).getText().toString());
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
		assertTrue(shadowOf(screen).clickMenuItem(R.id.repeat_mode_all));
		assertEquals("ALL_TRACKS", screen.getSharedPreferences(Podcast17861.PREFS, 0).getString(Podcast17861.PREFS_REPEAT_MODE, ""));
		assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());

		AudioItem old = item(0);
		MenuItem refresh = shadowOf(screen).getOptionsMenu().findItem(R.id.refresh);
		assertTrue(shadowOf(screen).clickMenuItem(R.id.refresh));
		assertNotNull(refresh.getActionView());
		assertTrue(host.waitFor(() -> item(0) != old && list.getAdapter().getCount() == 4 && refresh.getActionView() == null, 20000));
	}

	Podcast17861_Episode openEpisode(int position) {
		shadowOf(list).performItemClick(position);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Podcast17861_Episode.class.getName(), intent.getComponent().getClassName());
		Podcast17861_Episode episode = Robolectric.buildActivity(Podcast17861_Episode.class, intent).setup().get();
		host.idle();
		return episode;
	}

	@Test
	public void episodeShowsPlaysPausesAndSeeks() {
		Podcast17861_Episode episode = openEpisode(2);
		assertEquals("translation-1", text(episode, R.id.title_text));
		assertEquals("3 of 4", text(episode, R.id.track_text));
		assertEquals(item(2).getDescription(), text(episode, R.id.description_text));
		View play = episode.findViewById(R.id.play);
		View pause = episode.findViewById(R.id.pause);

		play.performClick();
		assertTrue(host.waitFor(() -> audio.isPlaying() && pause.getVisibility() == View.VISIBLE && play.getVisibility() == View.GONE, 20000));
		assertEquals(item(2).getUri(), audio.getCurrentFile());
		SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
		seekBar.setProgress(4000);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		assertTrue(audio.getPosition() >= 4000);

		pause.performClick();
		assertTrue(host.waitFor(() -> audio.isPaused() && play.getVisibility() == View.VISIBLE, 20000));
		assertEquals(episode.getString(R.string.cache_status_paused), text(episode, R.id.status_text));
		assertTrue(shadowOf(episode).clickMenuItem(R.id.rewind));
		assertEquals(0, audio.getPosition());
		assertTrue(shadowOf(episode).clickMenuItem(R.id.stop));
		assertTrue(host.waitFor(() -> audio.isStopped(), 20000));
	}

	@Test
	public void episodeDownloadsWithProgressAndDeletes() {
		Podcast17861_Episode episode = openEpisode(1);
		String uri = item(1).getUri();
		android.view.Menu menu = shadowOf(episode).getOptionsMenu();
		assertTrue(menu.findItem(R.id.download).isVisible());
		assertTrue(shadowOf(episode).clickMenuItem(R.id.download));
		assertTrue(host.waitFor(() -> cache.hasFile(uri) && new File(cache.getFilePath(uri)).exists(), 20000));
		host.idle();
		ProgressBar progress = (ProgressBar) episode.findViewById(R.id.download_progress);
		assertTrue(progress.getMax() > 0 && progress.getProgress() == progress.getMax() && progress.getVisibility() == View.GONE);
		assertEquals(episode.getString(R.string.cache_status_downloaded), text(episode, R.id.status_text));
		episode.invalidateOptionsMenu();
		host.idle();
		menu = shadowOf(episode).getOptionsMenu();
		assertTrue(!menu.findItem(R.id.download).isVisible() && menu.findItem(R.id.delete).isVisible());

		assertTrue(shadowOf(episode).clickMenuItem(R.id.delete));
		assertTrue(host.waitFor(() -> !cache.hasFile(uri), 20000));
		assertEquals(episode.getString(R.string.status_deleted), text(episode, R.id.status_text));
		assertTrue(shadowOf(episode).clickMenuItem(R.id.preferences));
		assertEquals(PodcastPreferences.class.getName(), shadowOf(episode).getNextStartedActivity().getComponent().getClassName());
	}
}
