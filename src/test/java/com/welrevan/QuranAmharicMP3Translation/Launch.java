/*
 * Runs one screen of the app under Robolectric with native graphics, against the local content
 * server, and writes out what it shows. launch reads the screen name from the "screen" system
 * property and starts the matching list screen. It waits until the list's first row is no longer a
 * FEED. For an episode screen it then clicks row 0 and starts the activity the click asked for.
 * show lays the window out at 480 by 800, prints its views through print and draws them into a
 * PNG. The server is stopped in the finally block whether or not the run fails.
 */
package com.welrevan.QuranAmharicMP3Translation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import contentserver.ContentServer;

/**
 * The start example, not a test: `mvn -B test -Dtest=Launch -Dscreen=Radio160319` starts the
 * content stand-in, plays the system's part, starts the screen, waits for its list, prints what it
 * shows and writes a picture of it to target/screens/. Screens: Podcast17861, Podcast17862,
 * Radio160319, and Podcast17861_Episode or Podcast17862_Episode (opened from its list's first row).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		String screen = System.getProperty("screen", "Radio160319");
		ContentServer server = SystemHost.startContent();
		try {
			SystemHost host = new SystemHost();
			// For "Podcast17861_Episode" this gives "Podcast17861"; a list name is left unchanged,
			// so the screen.equals(list) check below tells the two cases apart.
			String list = screen.replace("_Episode", "");
			Activity activity = start(list, null);
			ListView rows = ((android.app.ListActivity) activity).getListView();
			// The podcasts' rows are their feeds until EXPAND has replaced them by the episodes.
			assertTrue("no rows", host.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0
					&& ((AudioItem) rows.getAdapter().getItem(0)).getTrackType() != TrackType.FEED, 20000));
			if (!screen.equals(list)) {
				// The click makes the list ask for its episode screen; Robolectric records that
				// intent instead of opening the screen, and it is read back below.
				rows.performItemClick(rows, 0, 0);
				// The condition is never true, so the call serves as a 500 ms pause before the
				// recorded intent is read.
				host.waitFor(() -> false, 500);
				Intent intent = shadowOf(activity).getNextStartedActivity();
				activity = start(screen, intent);
			}
			// One more second before drawing, so that what the screen loaded after starting can
			// show.
			host.waitFor(() -> false, 1000);
			show(activity);
		} finally {
			server.stop();
		}
	}

	/**
	 * An unknown screen name throws ClassNotFoundException, and a class that is not an Activity
	 * fails in asSubclass; setup() takes the activity through create, start and resume.
	 */
	static Activity start(String screen, Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = Class.forName(Launch.class.getPackage().getName() + "." + screen)
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Exact 480 by 800 specs fix the size whatever the test display is; measure and layout
		// must come before draw, or the views would have no size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
		print(root, "");
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
		// Creates target/screens on the first run; when it already exists, mkdirs returns false
		// and nothing changes.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + file);
	}

	/**
	 * Walks the tree depth first and skips any view that is not VISIBLE, together with its whole
	 * subtree. It prints a TextView that has text, and a leaf view that has an id. Children of a
	 * ListView get the prefix "row i: ", so row 1's title prints as "  row 1: TextView row_title:
	 * <text>".
	 */
	static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only positive ids are looked up; views without an id (View.NO_ID is -1) print with an
		// empty name.
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + ": " + ((TextView) view).getText());
		} else if (!id.isEmpty() && !(view instanceof ViewGroup)) {
			System.out.println(indent + view.getClass().getSimpleName() + " " + id);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), view instanceof ListView ? indent + "  row " + i + ": " : indent);
			}
		}
	}
}
