package com.welrevan.QuranAmharicMP3Translation;

import android.content.DialogInterface;

/**
 * OK on the track info dialog: the dialog closes and is no longer restored after recreation.
 */
public class Podcast17862$DialogOkListener implements DialogInterface.OnClickListener {

	final Podcast17862 podcast;

	public Podcast17862$DialogOkListener(Podcast17862 _podcast) {
		podcast = _podcast;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		podcast.showingTrackInfo = false;
	}
}
