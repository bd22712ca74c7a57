package com.welrevan.QuranAmharicMP3Translation;

import android.content.DialogInterface;

/**
 * Cancelling Podcast17861's "getting track info" dialog cancels the running lookup and drops the
 * pending item, so the lookup is not started again after recreation.
 */
public class ProgressCancelListener implements DialogInterface.OnCancelListener {
	final Podcast17861 activity;

	public ProgressCancelListener(Podcast17861 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (activity.metadataTask != null) {
			activity.metadataTask.cancel(true);
			activity.metadataTask = null;
		}
		activity.trackInfoItem = null;
	}
}
