/*
 * Tests the radio screen, which lists two stations served by a local content server that starts
 * before each test and stops after it. start() builds a new screen and waits until its
 * AudioService is connected and both rows are in the list. The shared AudioService from SystemHost
 * plays the station and keeps the state, so a second screen started later shows what is already
 * playing. Context menu items open the track info dialog, which reads the stream status from the
 * server, and share the station. Shuffle and repeat changes reach the service's playlist and the
 * stored preferences. Some tests stop the server early so that a station or its status cannot be
 * reached.
 */
package com.welrevan.QuranAmharicMP3Translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class Radio160319Test {
	/**
	 * First station's address on the local server at SystemHost.PORT; the second station differs
	 * only in its channel name.
	 */
	static final String ONE = "http://127.0.0.1:8765/radio/channel-one/";

	ContentServer server;
	SystemHost host;
	Radio160319 screen;

	@Before
	public void setUp() throws Exception {
		server = SystemHost.startContent();
		host = new SystemHost();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Starts the screen and waits until it is bound and lists its stations. */
	Radio160319 start() {
		screen = Robolectric.buildActivity(Radio160319.class).setup().get();
		ListView list = screen.getListView();
		// The service connection and the list contents arrive asynchronously, so the wait covers
		// both before any test touches the screen.
		assertTrue(host.waitFor(() -> screen.mAudioService != null && list.getChildCount() == 2, 10000));
		return screen;
	}

	View view(int id) {
		return screen.findViewById(id);
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** Long-presses the row and picks the context menu item with that title. */
	void contextItem(int row, String title) {
		ListView list = screen.getListView();
		assertTrue(list.showContextMenuForChild(list.getChildAt(row)));
		// Robolectric shows the context menu as an AlertDialog, and each item is matched by its
		// adapter item's text.
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (title.equals(items.getAdapter().getItem(i).toString())) {
				items.performItemClick(null, i, 0);
				host.idle();
				return;
			}
		}
		// Reached only when no item has the title, which fails the test.
		throw new AssertionError("no " + title);
	}

	void tapStation(int row) {
		ListView list = screen.getListView();
		list.performItemClick(list.getChildAt(row), row, 0);
		// The same instance the screen is bound to, since SystemHost creates each service once.
		AudioService service = host.service(AudioService.class);
		assertTrue(host.waitFor(service::isPlaying, 10000));
	}

	@Test
	public void startsWithItsStations() {
		start();
		assertEquals("Quran Amharic MP3 Translation", screen.getSupportActionBar().getTitle().toString());
		AudioItem second = (AudioItem) screen.getListAdapter().getItem(1);
		assertEquals("Channel two", second.getTitle());
		assertEquals("http://127.0.0.1:8765/radio/channel-two/", second.getUri());
		assertEquals(View.VISIBLE, view(R.id.play).getVisibility());
		assertEquals(View.GONE, view(R.id.pause).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.stop).getVisibility());
		assertEquals("0:00", text(R.id.time_current));
		assertEquals("", text(R.id.track_title));
	}

	@Test
	public void tapPlaysStation() {
		start();
		tapStation(0);
		AudioService service = host.service(AudioService.class);
		assertEquals(ONE, service.getCurrentItem().getUri());
		assertEquals("Channel one", service.getNowPlayingText());
		assertEquals("Channel one", text(R.id.track_title));
		assertEquals(View.GONE, view(R.id.play).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.pause).getVisibility());
		// The pattern accepts 0:01 to 0:09, so playback time has moved by at least one second, and
		// waitFor has to advance the clock to get there.
		assertTrue(host.waitFor(() -> text(R.id.time_current).matches("0:0[1-9]"), 10000));

		// a screen opened while the station plays shows it
		start();
		assertEquals("Channel one", text(R.id.track_title));
		assertEquals(View.VISIBLE, view(R.id.pause).getVisibility());
	}

	@Test
	public void pausesResumesAndStops() {
		start();
		tapStation(0);
		AudioService service = host.service(AudioService.class);
		view(R.id.pause).performClick();
		assertTrue(host.waitFor(service::isPaused, 10000));
		assertEquals(View.VISIBLE, view(R.id.play).getVisibility());
		assertEquals(View.GONE, view(R.id.pause).getVisibility());
		view(R.id.play).performClick();
		assertTrue(host.waitFor(service::isPlaying, 10000));
		assertEquals(View.VISIBLE, view(R.id.pause).getVisibility());
		view(R.id.stop).performClick();
		assertTrue(host.waitFor(service::isStopped, 10000));
		assertEquals(View.VISIBLE, view(R.id.play).getVisibility());
		assertEquals("", text(R.id.track_title));
		assertEquals("0:00", text(R.id.time_current));
	}

	@Test
	public void stationThatDoesNotAnswerShowsError() {
		start();
		// With the server stopped, SystemHost gives the player no media for the address, so the
		// tap ends in an error and a stopped service.
		server.stop();
		ListView list = screen.getListView();
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(host.waitFor(() -> "Error: Channel one".equals(text(R.id.track_title)), 10000));
		assertTrue(host.service(AudioService.class).isStopped());
		assertEquals(View.VISIBLE, view(R.id.play).getVisibility());
	}

	@Test
	public void trackInfoShowsStreamStatus() throws Exception {
		start();
		// another listener on the stream
		InputStream listener = new URL(ONE).openStream();
		listener.read();
		contextItem(0, "Track info");
		assertTrue(host.waitFor(() -> screen.mShowingTrackInfo, 10000));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Channel one\n\nchannel-one", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
		assertEquals("Stream is online\nListeners: 1 (1 unique)\nPeak listeners: 1\nMaximum listeners: 32\nBitrate: 8 kbps",
				((TextView) dialog.findViewById(R.id.shoutcast_text)).getText().toString());
		assertEquals("Live recitation", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
		listener.close();
		dialog.dismiss();

		// a status that cannot be read shows the station alone (on a new screen: Robolectric prepares
		// a managed dialog only when it creates it)
		server.stop();
		start();
		contextItem(1, "Track info");
		assertTrue(host.waitFor(() -> screen.mShowingTrackInfo, 10000));
		// The screen records in mLastBad7Html the address whose status lookup failed.
		assertEquals("http://127.0.0.1:8765/radio/channel-two/", screen.mLastBad7Html);
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("Channel two", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
	}

	@Test
	public void shuffleAndRepeatFromMenu() {
		start();
		AudioService service = host.service(AudioService.class);
		// The menu items set the modes on the service's playlist, store them under PLAYLIST_MODE
		// and REPEAT_MODE, and update the screen's mPlaylist.
		shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
		shadowOf(screen).clickMenuItem(R.id.repeat_mode_single);
		assertEquals(ShuffleMode.SHUFFLE, service.getPlaylist().getShuffleMode());
		assertEquals(RepeatMode.ONE_TRACK, service.getPlaylist().getRepeatMode());
		assertEquals(RepeatMode.ONE_TRACK, screen.mPlaylist.getRepeatMode());
		SharedPreferences stored = screen.getSharedPreferences("com.welrevan.QuranAmharicMP3Translation.AudioActivity",
				Context.MODE_PRIVATE);
		assertEquals("SHUFFLE", stored.getString("PLAYLIST_MODE", null));
		assertEquals("ONE_TRACK", stored.getString("REPEAT_MODE", null));
		shadowOf(screen).clickMenuItem(R.id.shuffle_mode_off);
		assertEquals(ShuffleMode.SEQUENTIAL, service.getPlaylist().getShuffleMode());
		assertEquals("SEQUENTIAL", stored.getString("PLAYLIST_MODE", null));

		// the indicator toggles turn shuffle on and off and step repeat from one track to all to off
		View shuffleBox = new View(screen);
		// onClick picks the action by view id, so a bare view with the indicator's id is enough to
		// trigger it.
		shuffleBox.setId(R.id.indicator_shuffle_box);
		screen.onClick(shuffleBox);
		assertEquals(ShuffleMode.SHUFFLE, service.getPlaylist().getShuffleMode());
		screen.onClick(shuffleBox);
		assertEquals(ShuffleMode.SEQUENTIAL, service.getPlaylist().getShuffleMode());
		View repeatBox = new View(screen);
		repeatBox.setId(R.id.indicator_repeat_box);
		// Repeat was set to ONE_TRACK above, so the first click gives ALL_TRACKS and the second
		// gives OFF.
		screen.onClick(repeatBox);
		assertEquals(RepeatMode.ALL_TRACKS, service.getPlaylist().getRepeatMode());
		screen.onClick(repeatBox);
		assertEquals(RepeatMode.OFF, service.getPlaylist().getRepeatMode());
	}

	@Test
	public void sharesStation() {
		start();
		contextItem(0, "Share");
		// Share starts an ACTION_SEND activity carrying the station title and address as plain
		// text.
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/plain", sent.getType());
		assertEquals("Listening to Channel one " + ONE, sent.getStringExtra(Intent.EXTRA_TEXT));
	}
}
