package com.welrevan.QuranAmharicMP3Translation;

import android.widget.Toast;

/**
 * The track's file or asset could not be read: closes the progress dialog and names the track in
 * an error toast.
 */
public class ShowIoErrorRunnable implements Runnable {
	final Podcast17861 activity;
	final AudioItem audioItem;

	public ShowIoErrorRunnable(Podcast17861 activity, AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}

	@Override
	public void run() {
		activity.removeDialog(Podcast17861.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, activity.getString(R.string.error_message, audioItem.getUri()), Toast.LENGTH_LONG).show();
	}
}
