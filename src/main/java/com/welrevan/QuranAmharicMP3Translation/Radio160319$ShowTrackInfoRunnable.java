package com.welrevan.QuranAmharicMP3Translation;

/**
 * Fills the track info from the item and its Shoutcast status, then replaces the progress dialog
 * with the track info dialog.
 */
public class Radio160319$ShowTrackInfoRunnable implements Runnable {
	final Radio160319 activity;
	final AudioItem item;
	final ShoutcastInfo info;

	public Radio160319$ShowTrackInfoRunnable(Radio160319 activity, AudioItem item, ShoutcastInfo info) {
		this.activity = activity;
		this.item = item;
		this.info = info;
	}

	@Override
	public void run() {
		this.activity.updateTrackInfo(this.item, this.info);
		showTrackInfoDialog(this.activity);
	}

	/**
	 * Shows the track info already stored in the activity; onPrepareDialog fills the dialog only
	 * while mShowingTrackInfo is set. New info opens at the top.
	 */
	static void showTrackInfoDialog(Radio160319 activity) {
		activity.removeDialog(Radio160319.GET_TRACK_INFO_DIALOG);
		activity.mShowingTrackInfo = true;
		activity.mTrackInfoScrollY = 0;
		activity.showDialog(Radio160319.TRACK_INFO_DIALOG);
	}
}
