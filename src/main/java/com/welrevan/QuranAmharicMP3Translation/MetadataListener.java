package com.welrevan.QuranAmharicMP3Translation;

/**
 * Receives the metadata read from an asset or file and shows it in the track info dialog. The
 * title falls back to the playlist's title, and the description comes from the playlist.
 */
public class MetadataListener implements TaskListener<AudioItem> {
	final Radio160319 activity;
	final AudioItem item;

	public MetadataListener(Radio160319 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onTaskResult(AudioItem result) {
		this.activity.mTrackInfoLoader = null;
		this.activity.mPendingTrackItem = null;
		String title = result.getTitle();
		this.activity.mTrackInfoTitle = title != null && title.length() > 0 ? title : this.item.getTitle();
		this.activity.mTrackInfoArtist = result.getArtist();
		this.activity.mTrackInfoAlbum = result.getAlbum();
		this.activity.mTrackInfoYear = result.getYear();
		this.activity.mTrackInfoShoutcast = "";
		this.activity.mTrackInfoDescription = this.item.getDescription();
		Radio160319$ShowTrackInfoRunnable.showTrackInfoDialog(this.activity);
	}

	@Override
	public void onTaskError(Exception e) {
		this.activity.mTrackInfoLoader = null;
		this.activity.mPendingTrackItem = null;
		new MetadataErrorRunnable(this.activity, this.item).run();
	}
}
