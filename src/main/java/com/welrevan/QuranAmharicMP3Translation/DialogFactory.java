/*
 * Shows a plain alert dialog titled with the app name and the about text as its message; its OK
 * button has no listener, so it only dismisses.
 */
package com.welrevan.QuranAmharicMP3Translation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Builds the About dialog, dialog 0 of each screen.
 */
public final class DialogFactory {

	private DialogFactory() {
	}

	public static Dialog create(Activity activity) {
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.app_name)
				.setMessage(R.string.about_text)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
