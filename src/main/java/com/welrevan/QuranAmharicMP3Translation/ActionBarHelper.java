package com.welrevan.QuranAmharicMP3Translation;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar set-up and the options menu items that every screen shares. The theme id the screens
 * keep is a theme resource: the one the application is given in its manifest.
 */
public final class ActionBarHelper {

	private ActionBarHelper() {
	}

	public static int getThemeId(Context context) {
		return context.getApplicationInfo().theme;
	}

	/**
	 * The activity takes the theme for what it builds from now on, and the bar takes the
	 * background that the theme's action bar style names.
	 */
	public static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
		activity.setTheme(themeId);
		refreshTheme(actionBar, themeId);
	}

	public static void refreshTheme(ActionBar actionBar, int themeId) {
		Context themed = new ContextThemeWrapper(actionBar.getThemedContext(), themeId);
		TypedArray a = themed.obtainStyledAttributes(null, new int[] { android.R.attr.background },
				android.R.attr.actionBarStyle, 0);
		Drawable background = a.getDrawable(0);
		a.recycle();
		if (background != null) {
			actionBar.setBackgroundDrawable(background);
		}
	}

	/**
	 * The app has one title for every theme.
	 */
	public static String getAppTitle(Context context, int themeId) {
		return context.getString(R.string.app_name);
	}

	public static void setupActionBar(ActionBar actionBar, boolean homeAsUp, String title) {
		setDisplayFlags(actionBar, homeAsUp, false);
		setTitle(actionBar, title);
	}

	public static void setDisplayFlags(ActionBar actionBar, boolean homeAsUp, boolean useLogo) {
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
		actionBar.setDisplayUseLogoEnabled(useLogo);
	}

	public static void setTitle(ActionBar actionBar, String title) {
		actionBar.setTitle(title);
	}

	/**
	 * The title resource of the named activity (its label, else the application's), or -1 when
	 * the package has no such activity.
	 */
	public static int getTitleId(Context context, String className) {
		try {
			ActivityInfo info = context.getPackageManager().getActivityInfo(new ComponentName(context, className), 0);
			return info.labelRes != 0 ? info.labelRes : info.applicationInfo.labelRes;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	public static String getTitle(Context context, int titleId) {
		return context.getString(titleId);
	}

	/**
	 * Adds the About item. The flag (true on the podcast screens, false on the radio) changes
	 * nothing: every screen gets the same items.
	 */
	public static void addMenuItems(MenuInflater inflater, Menu menu, boolean flag) {
		menu.add(Menu.NONE, R.id.about, Menu.CATEGORY_SECONDARY, R.string.about);
	}

	/**
	 * About shows the screen's dialog 0; home, shown as "up" by setupActionBar, closes the screen.
	 * Returns false for any other item.
	 */
	public static boolean onMenuItemSelected(Activity activity, MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.about) {
			activity.showDialog(0);
			return true;
		}
		if (id == android.R.id.home) {
			activity.finish();
			return true;
		}
		return false;
	}
}
