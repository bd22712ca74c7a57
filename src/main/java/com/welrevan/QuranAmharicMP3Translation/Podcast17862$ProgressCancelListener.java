package com.welrevan.QuranAmharicMP3Translation;

import android.content.DialogInterface;

/**
 * Back on the "getting track info" dialog: cancels the running lookup and forgets its item.
 */
public class Podcast17862$ProgressCancelListener implements DialogInterface.OnCancelListener {

	final Podcast17862 podcast;

	public Podcast17862$ProgressCancelListener(Podcast17862 _podcast) {
		podcast = _podcast;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (podcast.trackInfoTask != null) {
			podcast.trackInfoTask.cancel(true);
			podcast.trackInfoTask = null;
		}
		podcast.gettingTrackInfoItem = null;
	}
}
