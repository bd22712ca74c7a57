package com.welrevan.QuranAmharicMP3Translation;

import android.content.DialogInterface;

/**
 * The dialog closes itself on OK; the screen stops treating it as shown, so it is not restored.
 */
public class Radio160319$TrackInfoOkListener implements DialogInterface.OnClickListener {
	final Radio160319 activity;

	public Radio160319$TrackInfoOkListener(Radio160319 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.mShowingTrackInfo = false;
	}
}
