package com.welrevan.QuranAmharicMP3Translation;

import android.content.DialogInterface;

/**
 * Back on the track info dialog: the same as OK.
 */
public class Podcast17862$DialogCancelListener implements DialogInterface.OnCancelListener {

	final Podcast17862 podcast;

	public Podcast17862$DialogCancelListener(Podcast17862 _podcast) {
		podcast = _podcast;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}
}
