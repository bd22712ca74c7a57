package com.welrevan.QuranAmharicMP3Translation;

import android.app.Activity;

/**
 * Gives the action bar title of a screen for a key such as "list".
 */
public class ActionBarHelper2 {

	/**
	 * Every key, "list" included, gives the activity's own title (its label).
	 */
	public String getTitle(Activity activity, String key) {
		return activity.getTitle().toString();
	}
}
