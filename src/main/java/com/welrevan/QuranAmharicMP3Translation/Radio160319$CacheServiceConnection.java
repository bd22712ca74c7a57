package com.welrevan.QuranAmharicMP3Translation;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the bound AudioCacheService for the screen's cache calls. The radio screen has no handler
 * for a loaded cache file (its cache receiver ignores every broadcast), so no cache is requested.
 */
public class Radio160319$CacheServiceConnection implements ServiceConnection {
	final Radio160319 activity;

	public Radio160319$CacheServiceConnection(Radio160319 activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		this.activity.mAudioCacheService = (AudioCacheService) ((AudioCacheBinder) binder).getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		this.activity.mAudioCacheService = null;
	}
}
