package com.welrevan.QuranAmharicMP3Translation;

import android.app.Activity;

public final class ActionBarHelper3 {

	private ActionBarHelper3() {
	}

	/**
	 * Called at the end of the list screens' onCreate; their action bar is fully set up by then
	 * (ActionBarHelper), so nothing is left to do here.
	 */
	public static void init(Activity activity) {
	}
}
