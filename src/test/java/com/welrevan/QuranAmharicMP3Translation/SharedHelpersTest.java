/*
 * Tests helpers shared by the screens: the about dialog, the play mode preference, stream status
 * lookup, file metadata reading, and the sliding control panel's fade and saved state. A local
 * content server starts before each test and stops after it, so LookupTask and the media shadows
 * have real addresses and files to read. Result collects whatever a task hands its listener,
 * either a result or an error, in one reference. Tests poll that reference with host.waitFor until
 * a value arrives.
 */
package com.welrevan.QuranAmharicMP3Translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.ListPreference;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest {
	ContentServer server;
	SystemHost host;

	@Before
	public void setUp() throws Exception {
		server = SystemHost.startContent();
		host = new SystemHost();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void aboutItemOpensTheAboutDialog() {
		Radio160319 screen = Robolectric.buildActivity(Radio160319.class).setup().get();
		host.idle();
		// clickMenuItem returns true only when the screen handled the item.
		assertTrue(shadowOf(screen).clickMenuItem(R.id.about));
		host.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(screen.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
		assertEquals(screen.getString(R.string.about_text), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void preferencesShowThePlayModeAndFollowAChange() {
		PodcastPreferences screen = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
		host.idle();
		// The summary follows the chosen entry: Stream before the change, Download after it.
		ListPreference playMode = (ListPreference) screen.findPreference("DEFAULT_PLAY_MODE");
		assertEquals("Stream", playMode.getSummary().toString());
		// The user taps the list's one row and picks Download.
		screen.getListView().performItemClick(null, 0, 0);
		host.idle();
		// Item 1 of the play mode list is Download, which getDefaultPlayMode then reads back as
		// PlayMode.DOWNLOAD.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		host.idle();
		assertEquals("Download", playMode.getSummary().toString());
		assertEquals(PlayMode.DOWNLOAD, PodcastPreferences.getDefaultPlayMode(screen));
	}

	@Test
	public void lookupReadsTheStreamStatus() throws Exception {
		// Keeps one connection open and reads a byte, so the server counts one listener while the
		// lookup runs.
		HttpURLConnection listener = (HttpURLConnection) new URL("http://127.0.0.1:8765/radio/channel-one/").openConnection();
		InputStream stream = listener.getInputStream();
		stream.read();
		Result<ShoutcastInfo> result = new Result<>();
		new LookupTask(result).execute("http://127.0.0.1:8765/radio/channel-one/");
		assertTrue(host.waitFor(() -> result.value.get() != null, 20000));
		stream.close();
		listener.disconnect();
		ShoutcastInfo info = (ShoutcastInfo) result.value.get();
		assertEquals(1, info.getCurrentListeners());
		assertEquals(1, info.getStatus());
		assertEquals(ContentServer.MAX_LISTENERS, info.getMaxListeners());
		assertEquals(8, info.getBitrate());
		assertEquals("channel-one", info.getSongTitle());
		// A status line that is not seven fields gives empty info.
		assertSame(ShoutcastInfo.empty(), LookupTask.parse("<html><body>1,1,1,32,1,8</body></html>"));
	}

	@Test
	public void fileMetadataFillsTheItemOrReportsTheError() {
		String path = new File(SystemHost.CONTENT, "podcasts/podcast17862/episode-1.mp3").getAbsolutePath();
		// Registers the file's title, taken from its name, and its length with the metadata
		// retriever, as SystemHost does for the player.
		SystemHost.mediaInfo(DataSource.toDataSource(path));
		Result<AudioItem> result = new Result<>();
		new FileMetadataTask(result).execute(path);
		assertTrue(host.waitFor(() -> result.value.get() != null, 20000));
		AudioItem item = (AudioItem) result.value.get();
		assertEquals(path, item.getUri());
		assertEquals("episode-1", item.getTitle());
		assertEquals(5, item.getDuration());

		// As on a device, the retriever refuses a file it cannot open.
		String missing = new File(SystemHost.CONTENT, "podcasts/podcast17862/missing.mp3").getAbsolutePath();
		// The retriever throws for this source, and the task passes the exception to onTaskError.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(missing),
				new IllegalArgumentException(missing + " does not exist"));
		Result<AudioItem> failure = new Result<>();
		new FileMetadataTask(failure).execute(missing);
		assertTrue(host.waitFor(() -> failure.value.get() != null, 20000));
		// Result keeps an error in the same reference as a result, so the type shows which
		// callback ran.
		assertTrue(failure.value.get() instanceof IllegalArgumentException);
	}

	@Test
	public void slidingPanelInflatesAndKeepsItsOpenState() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout parent = new FrameLayout(activity);
		// Inflated against the parent for its layout parameters, then added by hand because
		// attachToRoot is false.
		SlidingPanel panel = (SlidingPanel) LayoutInflater.from(activity).inflate(R.layout.radio_controls, parent, false);
		parent.addView(panel);
		// The animationDuration attribute sets the fade's duration, read back through reflection.
		SlidingPanel timed = new SlidingPanel(activity,
				Robolectric.buildAttributeSet().addAttribute(R.attr.animationDuration, "1200").build());
		assertEquals(1200, fade(timed).getDuration());
		// The fade ends: the panel shows and is open.
		panel.setVisibility(View.GONE);
		// Calls the listener directly instead of running the animation; the panel is GONE first so
		// the end callback has to make it visible.
		panel.animationListener.onAnimationStart(fade(panel));
		panel.animationListener.onAnimationEnd(fade(panel));
		assertEquals(View.VISIBLE, panel.getVisibility());

		// Saved through a parcel, as the system keeps it, and restored into a new panel.
		SparseArray<Parcelable> states = new SparseArray<>();
		parent.saveHierarchyState(states);
		// The state goes through a Parcel so that SavedState's writing and reading are both
		// exercised.
		Parcel parcel = Parcel.obtain();
		parcel.writeSparseArray(states);
		// Rewinds the parcel so reading starts where writing began.
		parcel.setDataPosition(0);
		FrameLayout parent2 = new FrameLayout(activity);
		SlidingPanel panel2 = (SlidingPanel) LayoutInflater.from(activity).inflate(R.layout.radio_controls, parent2, false);
		parent2.addView(panel2);
		// SlidingPanel's class loader is needed to rebuild its SavedState from the parcel.
		parent2.restoreHierarchyState(parcel.readSparseArray(SlidingPanel.class.getClassLoader()));
		// The open state set when the fade ended reaches the new panel through the saved and
		// restored state.
		assertEquals(1, ((SlidingPanel$SavedState) panel2.onSaveInstanceState()).openState);

		// The title keeps reporting focus, so its marquee keeps running, when the window loses it.
		View title = panel2.findViewById(R.id.track_title);
		title.onWindowFocusChanged(false);
		title.clearFocus();
		assertTrue(title.isFocused());
	}

	/**
	 * Reads the panel's private animation field by reflection, since the test has no other access
	 * to it.
	 */
	static Animation fade(SlidingPanel panel) throws ReflectiveOperationException {
		Field field = SlidingPanel.class.getDeclaredField("animation");
		field.setAccessible(true);
		return (Animation) field.get(panel);
	}

	/** Keeps what a task hands its listener: the result or the error. */
	static class Result<T> implements TaskListener<T> {
		/**
		 * Typed as Object so one reference can hold either the task's result or its exception; the
		 * tests poll it until it is set.
		 */
		final AtomicReference<Object> value = new AtomicReference<>();

		@Override
		public void onTaskResult(T result) {
			value.set(result);
		}

		@Override
		public void onTaskError(Exception e) {
			value.set(e);
		}
	}
}
