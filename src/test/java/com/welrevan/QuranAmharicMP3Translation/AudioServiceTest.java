/*
 * Drives AudioService and SoundboardService under Robolectric against the local content server and
 * checks the sequence of state broadcasts each intent causes. setUp binds AudioService to get its
 * instance, then gives it a three-episode playlist and player type 2. start builds an action
 * intent with an optional track index and seek position, and send clears the recorded broadcasts
 * before starting the service. expect then waits for the "state title" strings that states builds
 * and compares them. The tests cover focus changes, repeat modes, a missing source, the soundboard
 * actions and SetRingtoneService.
 */
package com.welrevan.QuranAmharicMP3Translation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	static final String EPISODES = "http://127.0.0.1:8765/podcasts/podcast17862/";
	static final String SOUNDBOARD = "com.welrevan.QuranAmharicMP3Translation.soundboard.action.";
	final Application app = RuntimeEnvironment.getApplication();
	ContentServer server;
	SystemHost host;
	AudioService service;

	@Before
	public void setUp() throws Exception {
		server = SystemHost.startContent();
		host = new SystemHost();
		// The binder is unwrapped to the service itself, so the tests can call setPlaylist,
		// setRepeatMode and the action getters.
		app.bindService(new Intent("com.welrevan.QuranAmharicMP3Translation.audio.action.START", null, app, AudioService.class), new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = (AudioService) ((AudioCacheBinder) binder).getService();
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		// service stays null until the connection callback runs; idle is called so that it has run
		// before the next line uses it.
		host.idle();
		service.setPlaylist(playlist("episode-1", "episode-2", "episode-3"));
		service.setPlayerType(2);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void playPauseFocusSkipAndStopBroadcastTheirStates() {
		start(service.getPlayAction(), 1, 0);
		expect("Preparing episode-2", "Playing episode-2");
		// TRACK_CHANGED gives index 1, the track that was played; -1 would mean the extra was
		// missing.
		assertEquals(1, broadcast(AudioService.BROADCAST_TRACK_CHANGED).getIntExtra(AudioService.EXTRA_TRACK_INDEX, -1));
		assertEquals("episode-2", broadcast(AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED).getStringExtra(AudioService.EXTRA_NOW_PLAYING_TEXT));
		assertEquals(2, broadcast(AudioService.BROADCAST_STATE_CHANGED).getIntExtra(AudioService.EXTRA_PLAYER_TYPE, 0));
		// The shadow AudioManager hands back the listener of the last focus request, which the
		// test calls directly to simulate a focus loss and a focus gain.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		// No intent was sent since the play, so expect sees the whole list again: the first two
		// states, plus the pause from the transient loss and the resume on gain.
		expect("Preparing episode-2", "Playing episode-2", "Paused episode-2", "Playing episode-2");
		// An index of -1 sends no track or seek extras; pause, skip and stop act on the current
		// track.
		start(service.getPauseAction(), -1, 0);
		expect("Paused episode-2");
		// Focus that returns does not undo the user's pause.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		expect("Paused episode-2");
		start(service.getPlayAction(), 1, 0);
		expect("Playing episode-2");
		start(service.getSkipAction(), -1, 0);
		expect("Preparing episode-3", "Playing episode-3");
		start(service.getStopAction(), -1, 0);
		expect("Stopped episode-3");
	}

	@Test
	public void trackEndAdvancesOrStopsByRepeatMode() {
		start(service.getPlayAction(), 0, 4950);
		expect("Preparing episode-1", "Playing episode-1", "Preparing episode-2", "Playing episode-2");
		start(service.getPlayAction(), 2, 7950);
		// With the default repeat mode, the end of the last track stops playback rather than
		// wrapping.
		expect("Preparing episode-3", "Playing episode-3", "Stopped episode-3");
		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		start(service.getPlayAction(), 2, 7950);
		// ALL_TRACKS wraps from the last track, index 2, to the first.
		expect("Preparing episode-3", "Playing episode-3", "Preparing episode-1", "Playing episode-1");
		service.setRepeatMode(RepeatMode.ONE_TRACK);
		start(service.getPlayAction(), 1, 5950);
		// ONE_TRACK prepares the same track again when it ends.
		expect("Preparing episode-2", "Playing episode-2", "Preparing episode-2", "Playing episode-2");
	}

	@Test
	public void missingSourceBroadcastsError() {
		service.setPlaylist(playlist("missing"));
		start(service.getPlayAction(), 0, 0);
		expect("Preparing missing", "Stopped missing");
		// The error message is the item's name after "Error: ".
		assertEquals("Error: missing", broadcast(AudioService.BROADCAST_ERROR).getStringExtra(AudioService.EXTRA_ERROR_MESSAGE));
	}

	@Test
	public void soundboardPlaysItsActionsAndStopsAtTrackEnd() {
		host.service(SoundboardService.class).setPlaylist(playlist("episode-1", "episode-2"));
		start(SOUNDBOARD + "PLAY", 1, 0);
		expect("Preparing episode-2", "Playing episode-2");
		start(SOUNDBOARD + "PAUSE_IF_PLAYING", -1, 0);
		expect("Paused episode-2");
		start(SOUNDBOARD + "PLAY_IF_PAUSED", -1, 0);
		expect("Playing episode-2");
		// The URL action plays the intent's data URI rather than a playlist index, and when that
		// track ends it stops instead of moving on.
		send(new Intent(SOUNDBOARD + "URL", Uri.parse(EPISODES + "episode-1.mp3"), app, SoundboardService.class));
		expect("Preparing episode-1", "Playing episode-1", "Stopped episode-1");
	}

	@Test
	public void setRingtoneCopiesAndSetsTheSoundOrBroadcastsError() throws Exception {
		for (String name : new String[] { "episode-1", "missing" }) {
			// Neither intent has a folder or a ringtone type, so both ask for the default ringtone
			// type from a remote URL.
			send(new Intent(app, SetRingtoneService.class).putExtra(SetRingtoneService.EXTRA_AUDIO_ITEM, playlist(name).getItem(0)));
		}
		// Both answers are awaited in either order; the service handles the two intents one after
		// another on its worker thread.
		assertTrue(host.waitFor(() -> broadcast(SetRingtoneService.BROADCAST_RINGTONE_SET) != null && broadcast(SetRingtoneService.BROADCAST_ERROR) != null, 20000));
		// The default ringtone reads back as episode-1's bytes, so the failed item left the sound
		// set by the other one in place.
		try (InputStream sound = app.getContentResolver().openInputStream(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE))) {
			assertArrayEquals(Files.readAllBytes(Paths.get("src/test/resources/content/podcasts/podcast17862/episode-1.mp3")), sound.readAllBytes());
		}
	}

	static Playlist playlist(String... names) {
		List<AudioItem> items = new ArrayList<>();
		for (String name : names) {
			AudioItem item = new AudioItem(EPISODES + name + ".mp3");
			item.setTitle(name);
			items.add(item);
		}
		return new PlaylistExpander("test", "Test").setTracks(items).build();
	}

	void start(String action, int index, int seekTo) {
		// The action's prefix picks which service the intent goes to.
		Intent intent = new Intent(action, null, app, action.startsWith(SOUNDBOARD) ? SoundboardService.class : AudioService.class);
		if (index >= 0) {
			intent.putExtra(AudioService.EXTRA_TRACK_INDEX, index).putExtra(AudioService.EXTRA_SEEK_TO, seekTo);
		}
		send(intent);
	}

	/** Starts the service with the intent; the broadcasts before it are dropped. */
	void send(Intent intent) {
		// Clearing first makes states() and broadcast() see only what this intent causes; expect
		// calls made between sends see everything since the last one.
		shadowOf(app).clearBroadcastIntents();
		app.startService(intent);
	}

	/** Waits for these state broadcasts (state and item title) since the last intent, and only them. */
	void expect(String... states) {
		// The wait result is not checked: if fewer states arrive within 20 seconds, the equality
		// below fails and shows which are missing, and an extra state fails it too.
		host.waitFor(() -> states().size() >= states.length, 20000);
		assertEquals(Arrays.asList(states), states());
	}

	List<String> states() {
		List<String> states = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (AudioService.BROADCAST_STATE_CHANGED.equals(intent.getAction())) {
				AudioItem item = intent.getParcelableExtra(AudioService.EXTRA_CURRENT_ITEM);
				// Each entry is the state text and the file name without .mp3, as in "Playing
				// episode-2".
				states.add(intent.getStringExtra(AudioService.EXTRA_STATE) + " " + Uri.parse(item.getUri()).getLastPathSegment().replace(".mp3", ""));
			}
		}
		return states;
	}

	/**
	 * Returns the first broadcast of the action since the last send, or null when none has come
	 * yet, which the ringtone wait polls for.
	 */
	Intent broadcast(String action) {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}
}
