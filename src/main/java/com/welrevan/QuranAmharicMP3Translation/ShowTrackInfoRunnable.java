package com.welrevan.QuranAmharicMP3Translation;

/**
 * Podcast17861: fills the track info from the item and its Shoutcast status, then replaces the
 * progress dialog with the track info dialog.
 */
public class ShowTrackInfoRunnable implements Runnable {
	final Podcast17861 activity;
	final AudioItem audioItem;
	final ShoutcastInfo shoutcastInfo;

	public ShowTrackInfoRunnable(Podcast17861 activity, AudioItem audioItem, ShoutcastInfo shoutcastInfo) {
		this.activity = activity;
		this.audioItem = audioItem;
		this.shoutcastInfo = shoutcastInfo;
	}

	@Override
	public void run() {
		activity.setTrackInfo(audioItem, shoutcastInfo);
		showTrackInfoDialog(activity);
	}

	/**
	 * Shows the track info already stored in the activity; onPrepareDialog fills the dialog only
	 * while showingTrackInfo is set. New info opens at the top.
	 */
	static void showTrackInfoDialog(Podcast17861 activity) {
		activity.removeDialog(Podcast17861.DIALOG_GETTING_TRACK_INFO);
		activity.showingTrackInfo = true;
		activity.trackInfoScrollY = 0;
		activity.showDialog(Podcast17861.DIALOG_TRACK_INFO);
	}
}
