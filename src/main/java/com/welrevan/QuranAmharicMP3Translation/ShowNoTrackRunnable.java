package com.welrevan.QuranAmharicMP3Translation;

import android.widget.Toast;

/**
 * The progress dialog was shown with no track to look up: closes it and says so.
 */
public class ShowNoTrackRunnable implements Runnable {
	final Podcast17861 activity;

	public ShowNoTrackRunnable(Podcast17861 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.removeDialog(Podcast17861.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	}
}
