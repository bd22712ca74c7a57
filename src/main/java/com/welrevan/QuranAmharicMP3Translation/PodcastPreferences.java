/*
 * Shows the podcast settings screen from the podcast_prefs XML and keeps each list preference's
 * summary showing its chosen entry. getDefaultPlayMode reads the DEFAULT_PLAY_MODE choice from the
 * default shared preferences and falls back to STREAM when none is stored. The change listener is
 * registered in onResume and removed in onStop, so summaries update only while the screen is
 * visible.
 */
package com.welrevan.QuranAmharicMP3Translation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	private ListPreference playModePreference;
	
	public static PlayMode getDefaultPlayMode(Context context) {
		
		PlayMode playMode = PlayMode.STREAM;
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		if (sharedPreferences != null) {
			
			String name = sharedPreferences.getString("DEFAULT_PLAY_MODE", PlayMode.STREAM.name());
			// valueOf throws IllegalArgumentException if the stored value is not a PlayMode name,
			// so the list's entry values must match those names.
			playMode = PlayMode.valueOf(name);
			
		}
		
		return playMode;
	}
	
	@Override protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.podcast_prefs);

		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null) {

			ActionBarHelper.setDisplayFlags(supportActionBar, true, false);
			ActionBarHelper.setTitle(supportActionBar, getString(R.string.app_name));
			supportActionBar.setHomeButtonEnabled(false);
			
		}
		
		// Kept so that onResume can show the current entry as summary, since
		// onSharedPreferenceChanged only updates summaries after a change.
		playModePreference = (ListPreference) getPreferenceScreen().findPreference("DEFAULT_PLAY_MODE");
		
	}
	
    @Override
    protected void onResume() {
		
    	super.onResume();
    	
		playModePreference.setSummary(playModePreference.getEntry().toString());
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		if (sharedPreferences != null) {
			
			sharedPreferences.registerOnSharedPreferenceChangeListener(this);
			
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		
		// A key with no matching preference on this screen gives null, which the instanceof test
		// skips.
		Preference preference = findPreference(key);
		
		// list preferences show their selected entry as summary
		if (preference instanceof ListPreference) {
			ListPreference listPreference = (ListPreference) preference;
			preference.setSummary(listPreference.getEntry());
		}
		
	}

	@Override
	protected void onStart() {
		
		super.onStart();
		
	}

	@Override
    protected void onStop() {
		
        super.onStop();
        // onResume registers the listener again.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        ActivityLifecycleHelper.onStop(this);
        
    }
}
