package com.welrevan.QuranAmharicMP3Translation;

import android.content.DialogInterface;

/**
 * Podcast17861: the dialog closes itself on OK; the screen stops treating it as shown, so it is
 * not restored.
 */
public class TrackInfoOkListener implements DialogInterface.OnClickListener {
	final Podcast17861 activity;

	public TrackInfoOkListener(Podcast17861 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
