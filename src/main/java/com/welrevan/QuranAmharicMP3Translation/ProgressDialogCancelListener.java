package com.welrevan.QuranAmharicMP3Translation;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog cancels the running lookup and drops the pending
 * item, so the lookup is not started again after recreation.
 */
public class ProgressDialogCancelListener implements DialogInterface.OnCancelListener {
	final Radio160319 activity;

	public ProgressDialogCancelListener(Radio160319 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (this.activity.mTrackInfoLoader != null) {
			this.activity.mTrackInfoLoader.cancel(true);
			this.activity.mTrackInfoLoader = null;
		}
		this.activity.mPendingTrackItem = null;
	}
}
