package com.welrevan.QuranAmharicMP3Translation;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Hooks the screens call from their lifecycle methods. The screens need nothing done in them, so
 * they are empty; runWithTransition runs the screen's transition.
 */
public final class ActivityLifecycleHelper {

	private ActivityLifecycleHelper() {
	}

	public static void onCreate(Activity activity) {
	}

	/**
	 * The list screens also pass their content layout.
	 */
	public static void onCreate(Activity activity, LinearLayout contentLayout) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onRestart() {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void onBackPressed(Activity activity) {
	}

	public static void runWithTransition(Activity activity, Runnable transition) {
		transition.run();
	}
}
