package com.welrevan.QuranAmharicMP3Translation;

import android.content.DialogInterface;

/**
 * Back on the track info dialog: the screen stops treating it as shown.
 */
public class TrackInfoDialogCancelListener implements DialogInterface.OnCancelListener {
	final Radio160319 activity;

	public TrackInfoDialogCancelListener(Radio160319 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.activity.mShowingTrackInfo = false;
	}
}
