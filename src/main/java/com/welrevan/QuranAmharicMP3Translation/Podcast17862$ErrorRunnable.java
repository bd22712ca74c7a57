package com.welrevan.QuranAmharicMP3Translation;

import android.widget.Toast;

/**
 * The track's metadata could not be read: closes the progress dialog and names the track in an
 * error toast.
 */
public class Podcast17862$ErrorRunnable implements Runnable {

	final Podcast17862 podcast;
	final AudioItem item;

	public Podcast17862$ErrorRunnable(Podcast17862 _podcast, AudioItem _item) {
		podcast = _podcast;
		item = _item;
	}

	@Override
	public void run() {
		podcast.removeDialog(Podcast17862.DOWNLOAD_TRACK_INFO_DIALOG);
		Toast.makeText(podcast, podcast.getString(R.string.error_message, item.getUri()),
				Toast.LENGTH_LONG).show();
	}
}
