package com.welrevan.QuranAmharicMP3Translation;

/**
 * Receives the metadata read from an asset or file and shows it in the track info dialog. The
 * title falls back to the playlist's title, and the description comes from the playlist.
 */
public class Podcast17862$LoadCallback implements TaskListener<AudioItem> {

	final Podcast17862 podcast;
	final AudioItem item;

	public Podcast17862$LoadCallback(Podcast17862 _podcast, AudioItem _item) {
		podcast = _podcast;
		item = _item;
	}

	@Override
	public void onTaskResult(AudioItem result) {
		podcast.trackInfoTask = null;
		podcast.gettingTrackInfoItem = null;
		String title = result.getTitle();
		podcast.trackInfoTitle = title != null && title.length() > 0 ? title : item.getTitle();
		podcast.trackInfoArtist = result.getArtist();
		podcast.trackInfoAlbum = result.getAlbum();
		podcast.trackInfoYear = result.getYear();
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		Podcast17862$TrackInfoRunnable.showTrackInfoDialog(podcast);
	}

	@Override
	public void onTaskError(Exception e) {
		podcast.trackInfoTask = null;
		podcast.gettingTrackInfoItem = null;
		new Podcast17862$ErrorRunnable(podcast, item).run();
	}
}
