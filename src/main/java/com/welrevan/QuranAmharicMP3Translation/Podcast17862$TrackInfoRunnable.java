package com.welrevan.QuranAmharicMP3Translation;

/**
 * Fills the track info from the item and its Shoutcast status, then replaces the progress dialog
 * with the track info dialog.
 */
public class Podcast17862$TrackInfoRunnable implements Runnable {

	final Podcast17862 podcast;
	final AudioItem infoItem;
	final ShoutcastInfo shoutcastInfo;

	public Podcast17862$TrackInfoRunnable(Podcast17862 _podcast, AudioItem _infoItem,
			ShoutcastInfo _shoutcastInfo) {
		podcast = _podcast;
		infoItem = _infoItem;
		shoutcastInfo = _shoutcastInfo;
	}

	@Override
	public void run() {
		podcast.fillTrackInfo(infoItem, shoutcastInfo);
		showTrackInfoDialog(podcast);
	}

	/**
	 * Shows the track info already stored in the screen; onPrepareDialog fills the dialog only
	 * while showingTrackInfo is set. New info opens at the top.
	 */
	static void showTrackInfoDialog(Podcast17862 podcast) {
		podcast.removeDialog(Podcast17862.DOWNLOAD_TRACK_INFO_DIALOG);
		podcast.showingTrackInfo = true;
		podcast.trackInfoScrollY = 0;
		podcast.showDialog(Podcast17862.TRACK_INFO_DIALOG);
	}
}
