package com.welrevan.QuranAmharicMP3Translation;

/**
 * Kind of a playlist entry. The track types arrays in res/values/arrays.xml hold these names:
 * FILE is an audio file, STREAM a live stream, FEED a podcast feed that PlaylistExpander turns
 * into its episodes.
 */
public enum TrackType {
	FILE,
	STREAM,
	FEED;

	public boolean isLiveStream() {
		return this == STREAM;
	}
}
