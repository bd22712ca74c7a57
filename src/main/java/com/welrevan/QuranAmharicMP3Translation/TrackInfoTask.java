package com.welrevan.QuranAmharicMP3Translation;

import android.os.AsyncTask;

/**
 * The type of Radio160319's mTrackInfoTask, which the screen only cancels in onStop; nothing
 * creates one.
 */
public abstract class TrackInfoTask extends AsyncTask<Void, Void, Void> {
}
