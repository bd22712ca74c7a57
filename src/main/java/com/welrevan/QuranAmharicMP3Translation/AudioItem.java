package com.welrevan.QuranAmharicMP3Translation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its address and what is known about it. The address is one of an
 * asset path relative to the playlist's folder ("1.mp3"), a file on the device ("/sdcard/1.mp3"
 * or "file:///sdcard/1.mp3"), or a remote address ("http://host/1.mp3").
 */
public class AudioItem implements Parcelable {

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			AudioItem item = new AudioItem(in.readString());
			item.title = in.readString();
			item.description = in.readString();
			item.album = in.readString();
			item.artist = in.readString();
			item.year = in.readString();
			item.duration = in.readInt();
			item.trackType = TrackType.valueOf(in.readString());
			return item;
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};

	private final String uri;
	private String title;
	private String description;
	private String album;
	private String artist;
	/** A year ("2013") or a date (RFC 822 or ISO 8601), as DateParser reads it. */
	private String year;
	/** Duration in seconds; 0 when unknown. */
	private int duration;
	private TrackType trackType = TrackType.FILE;

	public AudioItem(String uri) {
		this.uri = uri;
	}

	/**
	 * True when both are null, or both hold the same track and metadata.
	 */
	public static boolean areSame(AudioItem a, AudioItem b) {
		return (a == null) ? (b == null) : a.equals(b);
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int seconds) {
		this.duration = seconds;
	}

	public TrackType getTrackType() {
		return trackType;
	}

	public void setTrackType(TrackType trackType) {
		this.trackType = trackType;
	}

	/** No address: there is nothing to play. */
	public boolean isUnavailable() {
		return uri == null || uri.length() == 0;
	}

	public boolean isRemote() {
		return uri != null && (uri.regionMatches(true, 0, "http://", 0, 7) || uri.regionMatches(true, 0, "https://", 0, 8));
	}

	public boolean isLocalFile() {
		return uri != null && (uri.startsWith("/") || uri.regionMatches(true, 0, "file:", 0, 5));
	}

	/** Packed with the app: a path without a scheme, under the playlist's asset folder. */
	public boolean isAsset() {
		return !isUnavailable() && !isLocalFile() && !uri.contains(":");
	}

	/** A remote audio file, which the cache can download (live streams and feeds cannot). */
	public boolean isDownloadable() {
		return isRemote() && trackType == TrackType.FILE;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof AudioItem)) {
			return false;
		}
		AudioItem other = (AudioItem) o;
		return equal(uri, other.uri) && equal(title, other.title) && equal(description, other.description)
				&& equal(album, other.album) && equal(artist, other.artist) && equal(year, other.year)
				&& duration == other.duration && trackType == other.trackType;
	}

	@Override
	public int hashCode() {
		return uri != null ? uri.hashCode() : 0;
	}

	private static boolean equal(String a, String b) {
		return (a == null) ? (b == null) : a.equals(b);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(album);
		out.writeString(artist);
		out.writeString(year);
		out.writeInt(duration);
		out.writeString(trackType.name());
	}
}
