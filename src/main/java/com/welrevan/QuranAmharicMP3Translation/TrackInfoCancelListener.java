package com.welrevan.QuranAmharicMP3Translation;

import android.content.DialogInterface;

/**
 * Back on Podcast17861's track info dialog: the screen stops treating it as shown.
 */
public class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Podcast17861 activity;

	public TrackInfoCancelListener(Podcast17861 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
