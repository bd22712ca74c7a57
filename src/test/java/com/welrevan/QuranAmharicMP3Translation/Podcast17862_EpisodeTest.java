/*
 * Drives one podcast episode screen under Robolectric against a local content server that starts
 * before each test and stops after it. setUp opens the podcast list and taps its second row. It
 * checks that the intent sent names the episode screen with TRACK_INDEX 1, then builds the episode
 * screen from that intent. The audio and cache services come from the same SystemHost the screen
 * binds to, so the tests can read the state the screen changes. Each test uses the screen's
 * buttons or options menu, then lets playback or a download run with host.waitFor before checking
 * text, visibility and service state.
 */
package com.welrevan.QuranAmharicMP3Translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class Podcast17862_EpisodeTest {
	ContentServer server;
	SystemHost host;
	Podcast17862_Episode episode;
	AudioService audio;
	AudioCacheService cache;
	/**
	 * Address of the episode behind the second row; the player's current file and the cache are
	 * checked against it.
	 */
	String uri = Podcast17862Test.EPISODES + "2.mp3";

	@Before
	public void setUp() throws Exception {
		server = SystemHost.startContent();
		host = new SystemHost();
		// A tap on the list's second row opens this screen with the intent the list sends.
		Podcast17862 screen = Podcast17862Test.startList(host);
		ListView list = screen.getListView();
		list.performItemClick(list.getChildAt(1), 1, 1);
		// Runs what the click posted on the main looper, so the started activity is recorded
		// before it is read.
		host.idle();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Podcast17862_Episode.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("TRACK_INDEX", -1));
		episode = Robolectric.buildActivity(Podcast17862_Episode.class, intent).setup().get();
		// Delivers the service connections the screen asked for while starting, so the tests see
		// bound services.
		host.idle();
		// SystemHost keeps one instance per service class, so these are the instances the screen
		// is bound to.
		audio = host.service(AudioService.class);
		cache = host.service(AudioCacheService.class);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	String text(int id) {
		return ((TextView) episode.findViewById(id)).getText().toString();
	}

	boolean visible(Menu menu, int id) {
		return menu.findItem(id).isVisible();
	}

	@Test
	public void showsTheEpisode() {
		assertEquals("episode-2", text(R.id.title_text));
		// TRACK_INDEX 1 is shown one-based, so the second of three tracks reads "2 of 3".
		assertEquals("2 of 3", text(R.id.track_text));
		assertTrue(text(R.id.date_text).length() > 0);
		assertEquals(View.VISIBLE, episode.findViewById(R.id.date_text).getVisibility());
		assertEquals("No description", text(R.id.description_text));

		// opened without a track index, the screen's menu offers nothing to download or delete
		Podcast17862_Episode none = Robolectric.buildActivity(Podcast17862_Episode.class,
				new Intent(episode, Podcast17862_Episode.class)).setup().get();
		host.idle();
		// The screen still binds the cache and loads the playlist without an index; only the
		// menu's file actions depend on the index.
		assertTrue(none.audioCache != null && none.playlist != null);
		Menu menu = Podcast17862Test.options(none);
		assertFalse(visible(menu, R.id.download) || visible(menu, R.id.cancel_download) || visible(menu, R.id.delete));
	}

	@Test
	public void playStreamsAndTheStatusAndSeekBarFollowTheControls() {
		SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
		episode.findViewById(R.id.play).performClick();
		assertEquals("Streaming", text(R.id.status_text));
		// The seek bar's max equals the player's duration, so progress above 1000 means playback
		// has moved past its first thousand units.
		assertTrue(host.waitFor(() -> audio.isPlayingStream() && seekBar.getProgress() > 1000, 10000));
		assertEquals(uri, audio.getCurrentFile());
		assertEquals("Streaming", text(R.id.status_text));
		assertEquals(seekBar.getMax(), audio.getDuration());
		assertFalse(text(R.id.time_current).equals("0:00"));
		assertEquals(View.GONE, episode.findViewById(R.id.play).getVisibility());
		episode.findViewById(R.id.pause).performClick();
		assertTrue(host.waitFor(audio::isPaused, 10000));
		assertEquals("Paused", text(R.id.status_text));
		assertEquals(View.VISIBLE, episode.findViewById(R.id.play).getVisibility());
		Menu menu = Podcast17862Test.options(episode);
		assertFalse(visible(menu, R.id.goto_current_track));
		// The menu is reused after the pause, so its items still act on the current screen.
		menu.performIdentifierAction(R.id.rewind, 0);
		assertTrue(host.waitFor(() -> audio.getPosition() == 0 && seekBar.getProgress() == 0, 10000));
		menu.performIdentifierAction(R.id.stop, 0);
		assertTrue(host.waitFor(audio::isStopped, 10000));
		assertEquals("", text(R.id.status_text));
		menu.performIdentifierAction(R.id.preferences, 0);
		assertEquals(PodcastPreferences.class.getName(), shadowOf(episode).getNextStartedActivity().getComponent().getClassName());

		// a local file plays when play is tapped before the cache service is bound
		shadowOf(episode.getApplication()).declareComponentUnbindable(new ComponentName(episode, AudioCacheService.class));
		String local = new File(SystemHost.CONTENT, "podcasts/podcast17862/episode-3.mp3").getAbsolutePath();
		// Adds a fourth track, so TRACK_INDEX 3 on the next screen selects this local file.
		episode.playlist.tracks.add(new AudioItem(local));
		Podcast17862_Episode early = Robolectric.buildActivity(Podcast17862_Episode.class,
				new Intent(episode, Podcast17862_Episode.class).putExtra("TRACK_INDEX", 3)).setup().get();
		assertNull(early.audioCache);
		early.findViewById(R.id.play).performClick();
		assertTrue(host.waitFor(() -> audio.isPlaying() && local.equals(audio.getCurrentFile()), 10000));
	}

	@Test
	public void downloadShowsProgressThenDownloadedAndDeleteTheDeletedMessage() throws Exception {
		Menu menu = Podcast17862Test.options(episode);
		assertTrue(visible(menu, R.id.download));
		assertFalse(visible(menu, R.id.cancel_download) || visible(menu, R.id.delete));
		// Item visibility is read from a fresh options menu after each action, because it follows
		// the download state.
		menu.performIdentifierAction(R.id.download, 0);
		menu = Podcast17862Test.options(episode);
		assertTrue(visible(menu, R.id.cancel_download));
		assertFalse(visible(menu, R.id.download));
		// The "Downloading: " status must show while the download runs, before waitFor lets it
		// finish.
		assertTrue(Podcast17862Test.step(host, () -> text(R.id.status_text).startsWith("Downloading: ")));
		assertTrue(host.waitFor(() -> "Downloaded".equals(text(R.id.status_text)), 10000));
		assertEquals(View.GONE, episode.findViewById(R.id.download_progress).getVisibility());
		menu = Podcast17862Test.options(episode);
		assertFalse(visible(menu, R.id.download) || visible(menu, R.id.cancel_download));
		assertTrue(visible(menu, R.id.delete));
		menu.performIdentifierAction(R.id.delete, 0);
		assertTrue(host.waitFor(() -> "Deleted".equals(text(R.id.status_text)), 10000));
		assertEquals("Downloaded file deleted", ShadowToast.getTextOfLatestToast());
		// Deleting removes the file from the cache, so the menu offers download again.
		assertFalse(cache.hasFile(uri));
		assertTrue(visible(Podcast17862Test.options(episode), R.id.download));
	}
}
