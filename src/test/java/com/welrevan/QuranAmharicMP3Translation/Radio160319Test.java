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
public class Radio160319Test {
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
	public void startsWithItsStations() {
		Radio160319 screen = Robolectric.buildActivity(Radio160319.class).setup().get();
		ListView list = screen.getListView();
		assertTrue(host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000));
		assertEquals("Quran Amharic MP3 Translation", screen.getSupportActionBar().getTitle().toString());
	}
}
