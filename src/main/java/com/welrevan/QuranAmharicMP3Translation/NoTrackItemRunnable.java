package com.welrevan.QuranAmharicMP3Translation;

import android.widget.Toast;

/**
 * The progress dialog was shown with no track to look up: closes it and says so.
 */
public class NoTrackItemRunnable implements Runnable {
	final Radio160319 activity;

	public NoTrackItemRunnable(Radio160319 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.removeDialog(Radio160319.GET_TRACK_INFO_DIALOG);
		Toast.makeText(this.activity, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	}
}
