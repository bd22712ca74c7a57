package com.welrevan.QuranAmharicMP3Translation;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Started when this podcast's cache file has been loaded. Off the main thread it looks for
 * playlist items the loaded cache lists as downloaded whose file is no longer on disk; those are
 * then marked not cached and READY (as AudioCacheService.deleteCachedFile does for a missing
 * file), and the list is redrawn. onStop cancels it.
 */
public class TrackInfoLoader extends AsyncTask<Void, Void, List<String>> {
	final Podcast17861 activity;

	public TrackInfoLoader(Podcast17861 activity) {
		this.activity = activity;
	}

	@Override
	protected List<String> doInBackground(Void... params) {
		List<String> missingUris = new ArrayList<String>();
		Playlist playlist = activity.playlist;
		AudioCacheService cacheService = activity.cacheService;
		if (playlist != null && cacheService != null) {
			for (int i = 0; playlist.isValidIndex(i) && !isCancelled(); i++) {
				AudioItem audioItem = playlist.getItem(i);
				if (audioItem != null) {
					String uri = audioItem.getUri();
					if (cacheService.hasFile(uri) && !activity.isDownloaded(uri)) {
						missingUris.add(uri);
					}
				}
			}
		}
		return missingUris;
	}

	@Override
	protected void onPostExecute(List<String> missingUris) {
		AudioCacheService cacheService = activity.cacheService;
		if (cacheService != null && !missingUris.isEmpty()) {
			for (String uri : missingUris) {
				cacheService.setCached(uri, false);
				cacheService.setStatus(uri, CacheStatus.READY);
			}
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
