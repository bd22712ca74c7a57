package com.welrevan.QuranAmharicMP3Translation;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Started when Podcast17862's cache file has been loaded. Off the main thread it looks for playlist
 * items the loaded cache lists as downloaded whose file is no longer on disk (isCachedFile); those
 * are then marked not cached and READY (as AudioCacheService.deleteCachedFile does for a missing
 * file), and the list is redrawn. onStop cancels it.
 */
public class TrackInfoLoader2 extends AsyncTask<Void, Void, List<String>> {

	final Podcast17862 podcast;

	public TrackInfoLoader2(Podcast17862 _podcast) {
		podcast = _podcast;
	}

	@Override
	protected List<String> doInBackground(Void... params) {
		List<String> missingUris = new ArrayList<String>();
		Playlist playlist = podcast.playlist;
		AudioCacheService cacheService = podcast.audioCacheService;
		if (playlist != null && cacheService != null) {
			for (int i = 0; playlist.isValidIndex(i) && !isCancelled(); i++) {
				AudioItem item = playlist.getItem(i);
				if (item != null) {
					String uri = item.getUri();
					if (cacheService.hasFile(uri) && !podcast.isCachedFile(uri)) {
						missingUris.add(uri);
					}
				}
			}
		}
		return missingUris;
	}

	@Override
	protected void onPostExecute(List<String> missingUris) {
		AudioCacheService cacheService = podcast.audioCacheService;
		if (cacheService != null && !missingUris.isEmpty()) {
			for (String uri : missingUris) {
				cacheService.setCached(uri, false);
				cacheService.setStatus(uri, CacheStatus.READY);
			}
			BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
