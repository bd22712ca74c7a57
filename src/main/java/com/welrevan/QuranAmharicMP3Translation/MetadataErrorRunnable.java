package com.welrevan.QuranAmharicMP3Translation;

import android.widget.Toast;

/**
 * The track's metadata could not be read: closes the progress dialog and names the track in an
 * error toast.
 */
public class MetadataErrorRunnable implements Runnable {
	final Radio160319 activity;
	final AudioItem item;

	public MetadataErrorRunnable(Radio160319 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void run() {
		this.activity.removeDialog(Radio160319.GET_TRACK_INFO_DIALOG);
		Toast.makeText(this.activity, this.activity.getString(R.string.error_message, this.item.getUri()),
				Toast.LENGTH_LONG).show();
	}
}
