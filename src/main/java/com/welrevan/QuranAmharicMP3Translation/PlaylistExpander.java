package com.welrevan.QuranAmharicMP3Translation;

import android.content.Context;
import android.content.res.Resources;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. The screens set its id, modes and tracks straight from their four resource
 * arrays (files, titles, descriptions, track types). The playlist managers expand the arrays
 * instead (appendTracks): each podcast feed entry is fetched over HTTP and replaced by its
 * episodes, the other entries are kept as they are. An expansion can be cancelled from another
 * thread; build() then gives null, as it does when a feed could not be read.
 */
public class PlaylistExpander {

	private static final String ITUNES_NAMESPACE = "http://www.itunes.com/dtds/podcast-1.0.dtd";

	private String id;
	private final String title;
	private String description;
	private String author;
	private String link;
	private String imageUrl;
	private String detailActivity;
	private ExpandMode expandMode = ExpandMode.MANUAL;
	private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();

	private volatile TaskState state = TaskState.PENDING;
	/** The feed being read, so that cancel() can break off a blocked read. */
	private volatile HttpURLConnection connection;

	/**
	 * A builder for a screen's playlist. The screen gives the id with setPath.
	 */
	public PlaylistExpander(Context context) {
		this(null, null);
	}

	public PlaylistExpander(String id, String title) {
		this.id = id;
		this.title = title;
	}

	public PlaylistExpander setPath(String id) {
		this.id = id;
		return this;
	}

	public PlaylistExpander setDescription(String description) {
		this.description = description;
		return this;
	}

	public PlaylistExpander withAuthor(String author) {
		this.author = author;
		return this;
	}

	public PlaylistExpander setLink(String link) {
		this.link = link;
		return this;
	}

	public PlaylistExpander setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
		return this;
	}

	/**
	 * @param className the class name of the screen that shows one track of the playlist
	 */
	public PlaylistExpander setDetailActivity(String className) {
		this.detailActivity = className;
		return this;
	}

	public PlaylistExpander setExpandMode(ExpandMode expandMode) {
		this.expandMode = expandMode;
		return this;
	}

	public PlaylistExpander setShuffleMode(ShuffleMode shuffleMode) {
		this.shuffleMode = shuffleMode;
		return this;
	}

	public PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	/**
	 * Replaces the tracks with the given ones.
	 */
	public PlaylistExpander setTracks(List<AudioItem> items) {
		tracks.clear();
		if (items != null) {
			tracks.addAll(items);
		}
		return this;
	}

	/**
	 * Appends one track for each entry of the four string arrays, as they are (nothing is
	 * fetched).
	 */
	public PlaylistExpander addTracks(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
		Resources resources = context.getResources();
		String[] files = resources.getStringArray(filesResId);
		String[] titles = resources.getStringArray(titlesResId);
		String[] descriptions = resources.getStringArray(descriptionsResId);
		String[] types = resources.getStringArray(typesResId);
		for (int i = 0; i < files.length; i++) {
			tracks.add(newEntry(files, titles, descriptions, types, i));
		}
		return this;
	}

	/**
	 * Appends the entries of the four arrays, each podcast feed (type FEED at a remote address)
	 * replaced by the episodes it lists. Runs on the caller's thread. A feed that cannot be read
	 * fails the expansion; a cancel stops it.
	 */
	public PlaylistExpander appendTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		if (state == TaskState.CANCELLED) {
			return this;
		}
		state = TaskState.RUNNING;
		try {
			for (int i = 0; i < files.length && state != TaskState.CANCELLED; i++) {
				AudioItem entry = newEntry(files, titles, descriptions, types, i);
				if (entry.getTrackType() == TrackType.FEED && entry.isRemote()) {
					tracks.addAll(readFeed(entry.getUri()));
				} else {
					tracks.add(entry);
				}
			}
			if (state != TaskState.CANCELLED) {
				state = TaskState.FINISHED;
			}
		} catch (IOException | XmlPullParserException | RuntimeException e) {
			// A read broken off by cancel() counts as cancelled (a connection disconnected from
			// another thread may throw an unchecked exception).
			if (state != TaskState.CANCELLED) {
				e.printStackTrace();
				state = TaskState.FAILED;
			}
		}
		return this;
	}

	/**
	 * @return the playlist, or null if the expansion was cancelled or failed
	 */
	public Playlist build() {
		if (state == TaskState.CANCELLED || state == TaskState.FAILED) {
			return null;
		}
		Playlist playlist = new Playlist(id, title);
		playlist.description = description;
		playlist.author = author;
		playlist.link = link;
		playlist.imageUrl = imageUrl;
		playlist.detailActivity = detailActivity;
		playlist.expandMode = expandMode;
		playlist.setShuffleMode(shuffleMode);
		playlist.setRepeatMode(repeatMode);
		playlist.tracks.addAll(tracks);
		return playlist;
	}

	public void cancel() {
		state = TaskState.CANCELLED;
		HttpURLConnection current = connection;
		if (current != null) {
			current.disconnect();
		}
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	private static AudioItem newEntry(String[] files, String[] titles, String[] descriptions, String[] types, int i) {
		AudioItem item = new AudioItem(files[i]);
		if (i < titles.length) {
			item.setTitle(titles[i]);
		}
		if (i < descriptions.length) {
			item.setDescription(descriptions[i]);
		}
		if (i < types.length) {
			item.setTrackType(TrackType.valueOf(types[i]));
		}
		return item;
	}

	/**
	 * Fetches an RSS feed and returns one FILE track per item that has an enclosure.
	 */
	private List<AudioItem> readFeed(String feedUrl) throws IOException, XmlPullParserException {
		List<AudioItem> episodes = new ArrayList<AudioItem>();
		HttpURLConnection conn = (HttpURLConnection) new URL(feedUrl).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		connection = conn;
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + feedUrl);
			}
			InputStream in = conn.getInputStream();
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(in, null);

			String channelAuthor = null;
			boolean inItem = false;
			String episodeAuthor = null;
			String enclosure = null;
			String itemTitle = null;
			String itemDescription = null;
			String itemDate = null;
			int itemDuration = 0;
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT && state != TaskState.CANCELLED) {
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					boolean itunes = ITUNES_NAMESPACE.equals(parser.getNamespace());
					boolean plain = "".equals(parser.getNamespace());
					if (plain && "item".equals(name)) {
						inItem = true;
						episodeAuthor = null;
						enclosure = null;
						itemTitle = null;
						itemDescription = null;
						itemDate = null;
						itemDuration = 0;
					} else if (!inItem) {
						if ("author".equals(name) && (itunes || plain) && channelAuthor == null) {
							channelAuthor = parser.nextText();
						}
					} else if (plain && "title".equals(name)) {
						itemTitle = parser.nextText();
					} else if (plain && "description".equals(name)) {
						itemDescription = parser.nextText();
					} else if (plain && "pubDate".equals(name)) {
						itemDate = parser.nextText();
					} else if (plain && "enclosure".equals(name)) {
						enclosure = parser.getAttributeValue(null, "url");
					} else if (itunes && "duration".equals(name)) {
						itemDuration = parseDuration(parser.nextText());
					} else if ("author".equals(name) && (itunes || plain)) {
						episodeAuthor = parser.nextText();
					}
				} else if (event == XmlPullParser.END_TAG && inItem && "item".equals(parser.getName())) {
					if (enclosure != null && enclosure.length() > 0) {
						AudioItem item = new AudioItem(enclosure);
						item.setTitle(itemTitle);
						item.setDescription(itemDescription);
						item.setYear(itemDate);
						item.setDuration(itemDuration);
						item.setArtist(episodeAuthor != null ? episodeAuthor : channelAuthor);
						item.setTrackType(TrackType.FILE);
						episodes.add(item);
					}
					inItem = false;
				}
				event = parser.next();
			}
		} finally {
			connection = null;
			conn.disconnect();
		}
		return episodes;
	}

	/**
	 * Reads an itunes:duration value: seconds, "MM:SS" or "HH:MM:SS". Gives 0 when unreadable.
	 */
	static int parseDuration(String text) {
		int seconds = 0;
		if (text != null) {
			try {
				for (String part : text.trim().split(":")) {
					seconds = seconds * 60 + Integer.parseInt(part.trim());
				}
			} catch (NumberFormatException e) {
				seconds = 0;
			}
		}
		return seconds;
	}
}
