package com.welrevan.QuranAmharicMP3Translation;

/**
 * Receives the metadata read from an asset or file and shows it in Podcast17861's track info
 * dialog. The title falls back to the playlist's title, and the description comes from the
 * playlist.
 */
public class FileMetadataCallback implements TaskListener<AudioItem> {
	final Podcast17861 activity;
	final AudioItem audioItem;

	public FileMetadataCallback(Podcast17861 activity, AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}

	@Override
	public void onTaskResult(AudioItem result) {
		activity.metadataTask = null;
		activity.trackInfoItem = null;
		String title = result.getTitle();
		activity.trackInfoTitle = title != null && title.length() > 0 ? title : audioItem.getTitle();
		activity.trackInfoArtist = result.getArtist();
		activity.trackInfoAlbum = result.getAlbum();
		activity.trackInfoYear = result.getYear();
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = audioItem.getDescription();
		ShowTrackInfoRunnable.showTrackInfoDialog(activity);
	}

	@Override
	public void onTaskError(Exception e) {
		activity.metadataTask = null;
		activity.trackInfoItem = null;
		new ShowIoErrorRunnable(activity, audioItem).run();
	}
}
