package com.welrevan.QuranAmharicMP3Translation;

import android.widget.Toast;

/**
 * The progress dialog was shown with no track to look up: closes it and says so.
 */
public class Podcast17862$NoItemRunnable implements Runnable {

	final Podcast17862 podcast;

	public Podcast17862$NoItemRunnable(Podcast17862 _podcast) {
		podcast = _podcast;
	}

	@Override
	public void run() {
		podcast.removeDialog(Podcast17862.DOWNLOAD_TRACK_INFO_DIALOG);
		Toast.makeText(podcast, R.string.error_could_not_get_selected_item,
				Toast.LENGTH_LONG).show();
	}
}
