package com.welrevan.QuranAmharicMP3Translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class Podcast17861Test {
	ContentServer server;
	SystemHost host;
	Podcast17861 screen;
	ListView list;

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
		screen = Robolectric.buildActivity(Podcast17861.class).setup().get();
		list = screen.getListView();
		assertTrue(host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4, 20000));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void listsTheEpisodesOfItsFeeds() {
		for (int i = 0; i < 4; i++) {
			System.out.println(((AudioItem) list.getAdapter().getItem(i)).getTitle() + " " + ((AudioItem) list.getAdapter().getItem(i)).getUri());
		}
	}
}
