/*
 * Checks the rules Playlist and its helpers keep: moving between tracks under each repeat and
 * shuffle mode, PlaylistExpander turning a feed from the content server into its episodes, and
 * DateParser's accepted date forms. The playlists are built directly with PlaylistExpander, with
 * no manager service involved.
 */
package com.welrevan.QuranAmharicMP3Translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import contentserver.ContentServer;

/** The rules the playlist rests on: moving between tracks, reading feeds and their dates. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

	@Test
	public void nextAndPreviousFollowRepeatAndShuffle() {
		// Three tracks with repeat and shuffle off, indices 0 to 2.
		Playlist playlist = new PlaylistExpander("Radio160319/playlist", null)
				.setTracks(Arrays.asList(new AudioItem("a.mp3"), new AudioItem("b.mp3"), new AudioItem("c.mp3"))).build();
		assertEquals(0, playlist.previous());
		assertEquals(1, playlist.next(AdvanceMode.MANUAL));
		assertEquals(2, playlist.next(AdvanceMode.AUTOMATIC));
		// With repeat off, stepping past the last index 2 returns -1 and leaves the current index
		// at 2.
		assertEquals(-1, playlist.next(AdvanceMode.AUTOMATIC));
		assertEquals(2, playlist.getCurrentIndex());
		playlist.setCurrentIndex(0);
		assertEquals(-1, playlist.previous());

		// ALL_TRACKS wraps both ways: previous from 0 gives 2, and next from 2 gives 0.
		playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
		assertEquals(2, playlist.previous());
		assertEquals(0, playlist.next(AdvanceMode.AUTOMATIC));

		// ONE_TRACK holds an automatic advance on the same track, while a manual next still moves
		// on.
		playlist.setRepeatMode(RepeatMode.ONE_TRACK);
		assertEquals(0, playlist.next(AdvanceMode.AUTOMATIC));
		assertEquals(1, playlist.next(AdvanceMode.MANUAL));

		playlist.setRepeatMode(RepeatMode.OFF);
		// In shuffle with repeat off, 60 automatic steps never return the current index or -1, and
		// together they reach all 3 tracks.
		playlist.setShuffleMode(ShuffleMode.SHUFFLE);
		Set<Integer> seen = new HashSet<>();
		for (int i = 0; i < 60; i++) {
			int current = playlist.getCurrentIndex();
			int next = playlist.next(AdvanceMode.AUTOMATIC);
			assertNotEquals(current, next);
			assertTrue(playlist.isValidIndex(next));
			seen.add(next);
		}
		assertEquals(3, seen.size());
	}

	@Test
	public void readsTheEpisodesOfAFeed() throws Exception {
		ContentServer server = SystemHost.startContent();
		try {
			// The FEED entry is replaced by its three episodes and the STREAM entry is kept after
			// them, giving 4 items; the empty descriptions array is allowed.
			Playlist playlist = new PlaylistExpander("Podcast17862/playlist", null).appendTracks(
					new String[] { "http://127.0.0.1:8765/podcasts/podcast17862/feed.xml", "http://127.0.0.1:8765/radio/channel-one/" },
					new String[] { "Episodes", "Channel one" }, new String[0], new String[] { "FEED", "STREAM" }).build();
			assertEquals(4, playlist.getSize());
			String[] names = { "episode-1", "episode-2", "episode-3" };
			for (int i = 0; i < names.length; i++) {
				AudioItem episode = playlist.getItem(i);
				File file = new File(SystemHost.CONTENT, "podcasts/podcast17862/" + names[i] + ".mp3");
				assertEquals(names[i], episode.getTitle());
				assertEquals("http://127.0.0.1:8765/podcasts/podcast17862/" + names[i] + ".mp3", episode.getUri());
				assertEquals(TrackType.FILE, episode.getTrackType());
				// The placeholders are 8 kbit/s: a byte is a millisecond.
				assertEquals(Math.round(file.length() / 1000.0), episode.getDuration());
				// The episode's date is the file's modification time, compared in whole seconds.
				assertEquals(file.lastModified() / 1000, DateParser.parse(episode.getYear()).getTime() / 1000);
			}
			// Other entries stay as they are.
			assertEquals("Channel one", playlist.getItem(3).getTitle());
			assertEquals(TrackType.STREAM, playlist.getItem(3).getTrackType());
		} finally {
			server.stop();
		}
	}

	@Test
	public void parsesRfc822AndIso8601Dates() {
		long utc = 1370340000000L; // 2013-06-04 10:00:00 UTC
		// All eight forms denote the same instant: 12:00 at +0200 equals 10:00 UTC, the compact
		// form "20130604T100000.000Z" is read, and surrounding spaces and missing seconds are
		// accepted.
		for (String date : new String[] { "Tue, 04 Jun 2013 10:00:00 +0000", "Tue, 4 Jun 2013 12:00:00 +0200",
				"Tue, 04 Jun 2013 10:00:00 GMT", "04 Jun 2013 10:00:00 +0000", "2013-06-04T10:00:00Z",
				"2013-06-04T12:00:00+02:00", "20130604T100000.000Z", " 2013-06-04T10:00Z " }) {
			assertEquals(date, utc, DateParser.parse(date).getTime());
		}
		// A bare year gives 1 January of that year at midnight in the default time zone, while
		// month 13 and a plain word give null instead of throwing.
		assertEquals(new GregorianCalendar(2013, 0, 1).getTime(), DateParser.parse("2013"));
		assertNull(DateParser.parse("2013-13-01"));
		assertNull(DateParser.parse("Tuesday"));
	}
}
