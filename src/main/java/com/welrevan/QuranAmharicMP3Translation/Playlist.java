package com.welrevan.QuranAmharicMP3Translation;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A list of tracks with a current index, the player state shown for it, and its repeat and
 * shuffle modes. Playlists are built by PlaylistExpander and stored by PlaylistFile.
 *
 * The id is a path, "folder/name": the folder is where the playlist's asset tracks lie.
 */
public class Playlist {

	private static final Random random = new Random();

	final String id;
	final String title;
	String description;
	String author;
	String link;
	String imageUrl;
	/** Class name of the screen that shows one track of this playlist. */
	String detailActivity;
	ExpandMode expandMode = ExpandMode.MANUAL;
	final List<AudioItem> tracks = new ArrayList<AudioItem>();
	private int currentIndex = -1;
	private PlayerState playerState = PlayerState.Stopped;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;

	Playlist(String id, String title) {
		this.id = id;
		this.title = title;
	}

	/**
	 * Tells whether a playlist built from these resource arrays has entries to expand: podcast
	 * feeds (type FEED) at a remote address.
	 */
	public static boolean isExpandable(Context context, int typesResId, int filesResId) {
		Resources resources = context.getResources();
		String[] types = resources.getStringArray(typesResId);
		String[] files = resources.getStringArray(filesResId);
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (TrackType.valueOf(types[i]) == TrackType.FEED && new AudioItem(files[i]).isRemote()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Called by the screens before they compare playlists. Playlists keep no shared state, so
	 * there is nothing to check.
	 */
	public static void validateState() {
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getAuthor() {
		return author;
	}

	public String getLink() {
		return link;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * The folder part of the id ("Podcast17861" for "Podcast17861/podcast_playlist"), or "" when
	 * the id has none.
	 */
	public String getFolder() {
		int slash = (id != null) ? id.lastIndexOf('/') : -1;
		return (slash > 0) ? id.substring(0, slash) : "";
	}

	public List<AudioItem> getTracks() {
		return tracks;
	}

	public int getSize() {
		return tracks.size();
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < tracks.size();
	}

	public boolean isCurrentIndex(int index) {
		return index == currentIndex && isValidIndex(index);
	}

	/**
	 * @return the track at index, or null for an invalid index
	 */
	public AudioItem getItem(int index) {
		return isValidIndex(index) ? tracks.get(index) : null;
	}

	/**
	 * @return the address of the track at index, or null for an invalid index
	 */
	public String getItemUri(int index) {
		AudioItem item = getItem(index);
		return (item != null) ? item.getUri() : null;
	}

	/**
	 * @return the current index, -1 when there is no current track
	 */
	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	/**
	 * @return the index of the first track equal to item, or -1
	 */
	public int indexOf(AudioItem item) {
		return (item != null) ? tracks.indexOf(item) : -1;
	}

	/**
	 * @return the index of the first track with this address, or -1
	 */
	public int indexOfUri(String uri) {
		if (uri != null) {
			for (int i = 0; i < tracks.size(); i++) {
				if (uri.equals(tracks.get(i).getUri())) {
					return i;
				}
			}
		}
		return -1;
	}

	public boolean contains(String uri) {
		return indexOfUri(uri) != -1;
	}

	/** Same playlist, possibly another object or version of it: the ids match. */
	public boolean isSamePlaylist(Playlist other) {
		return other != null && (id == null ? other.id == null : id.equals(other.id));
	}

	/** This very object. */
	public boolean isIdentical(Object other) {
		return this == other;
	}

	public PlayerState getPlayerState() {
		return playerState;
	}

	public void setPlayerState(PlayerState playerState) {
		this.playerState = playerState;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	public ShuffleMode getShuffleMode() {
		return shuffleMode;
	}

	public void setShuffleMode(ShuffleMode shuffleMode) {
		this.shuffleMode = shuffleMode;
	}

	/**
	 * Moves to the next track. At the end of a track (AUTOMATIC) under ONE_TRACK the current
	 * track stays. With SHUFFLE another track is picked at random. Otherwise the next index is
	 * taken, wrapping to the first track only under ALL_TRACKS.
	 *
	 * @return the new current index, or -1 when there is no next track (the index is unchanged)
	 */
	public int next(AdvanceMode mode) {
		int size = tracks.size();
		if (size == 0) {
			return -1;
		}
		int index;
		if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
			index = currentIndex;
		} else if (shuffleMode == ShuffleMode.SHUFFLE && size > 1) {
			if (isValidIndex(currentIndex)) {
				// Any track but the current one.
				index = random.nextInt(size - 1);
				if (index >= currentIndex) {
					index++;
				}
			} else {
				index = random.nextInt(size);
			}
		} else {
			index = currentIndex + 1;
			if (index >= size) {
				if (repeatMode != RepeatMode.ALL_TRACKS) {
					return -1;
				}
				index = 0;
			}
		}
		currentIndex = index;
		return index;
	}

	/**
	 * Moves to the previous track, wrapping to the last track only under ALL_TRACKS. Without a
	 * current track it moves to the first.
	 *
	 * @return the new current index, or -1 when there is no previous track (the index is
	 *         unchanged)
	 */
	public int previous() {
		int size = tracks.size();
		if (size == 0) {
			return -1;
		}
		int index = isValidIndex(currentIndex) ? currentIndex - 1 : 0;
		if (index < 0) {
			if (repeatMode != RepeatMode.ALL_TRACKS) {
				return -1;
			}
			index = size - 1;
		}
		currentIndex = index;
		return index;
	}
}
