package com.welrevan.QuranAmharicMP3Translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class Podcast17862Test {
	ContentServer server;
	SystemHost host;
	Podcast17862 screen;
	ListView list;

	@Before
	public void setUp() throws Exception {
		server = SystemHost.startContent();
		host = new SystemHost();
		screen = Robolectric.buildActivity(Podcast17862.class).setup().get();
		list = screen.getListView();
		assertTrue(host.waitFor(() -> list.getChildCount() == 3, 20000));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Long-presses the row; the titles of the context menu that opens. */
	List<String> contextMenu(int row) {
		host.waitFor(() -> list.getChildCount() > row, 5000);
		list.getChildAt(row).performLongClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
			titles.add(((MenuItem) dialog.getListView().getAdapter().getItem(i)).getTitle().toString());
		}
		return titles;
	}

	/** Picks the entry from the row's context menu. */
	void choose(int row, int title) {
		List<String> titles = contextMenu(row);
		int index = titles.indexOf(screen.getString(title));
		assertTrue(titles + " lacks " + screen.getString(title), index >= 0);
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		menu.performItemClick(null, index, 0);
		host.idle();
	}

	static Menu optionsMenu(android.app.Activity activity) {
		Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
		return ReflectionHelpers.getField(panel, "menu");
	}

	@Test
	public void explore() {
		System.out.println("rows: " + ((AudioItem) list.getAdapter().getItem(0)).getTitle() + " " + ((AudioItem) list.getAdapter().getItem(0)).getUri()
				+ " " + ((AudioItem) list.getAdapter().getItem(0)).getYear());
		View row = list.getChildAt(0);
		System.out.println("row0: " + ((TextView) row.findViewById(R.id.row_title)).getText() + " | "
				+ ((TextView) row.findViewById(R.id.row_date)).getText() + " | " + ((TextView) row.findViewById(R.id.row_status)).getText());
		System.out.println("menu0: " + contextMenu(0));
		ShadowDialog.getLatestDialog().dismiss();
		Menu menu = optionsMenu(screen);
		System.out.println("options: " + menu);
		for (int i = 0; menu != null && i < menu.size(); i++) {
			System.out.println("  " + menu.getItem(i).getTitle() + " " + menu.getItem(i).isVisible());
		}
		choose(0, R.string.audio_context_menu_stream);
		AudioService audio = host.service(AudioService.class);
		System.out.println("playing: " + host.waitFor(audio::isPlaying, 10000) + " " + audio.getCurrentFile());
		host.waitFor(() -> false, 500);
		System.out.println("menu0: " + contextMenu(0));
		ShadowDialog.getLatestDialog().dismiss();
		choose(1, R.string.audio_context_menu_download);
		AudioCacheService cache = host.service(AudioCacheService.class);
		String uri = ((AudioItem) list.getAdapter().getItem(1)).getUri();
		System.out.println("downloaded: " + host.waitFor(() -> cache.getStatus(uri) == CacheStatus.DOWNLOADED, 10000));
		host.waitFor(() -> false, 200);
		System.out.println("row1: " + ((TextView) list.getChildAt(1).findViewById(R.id.row_status)).getText());
		System.out.println("menu1: " + contextMenu(1));
		ShadowDialog.getLatestDialog().dismiss();
	}
}
