package com.welrevan.QuranAmharicMP3Translation;

import android.media.MediaMetadataRetriever;
import android.webkit.URLUtil;

import java.util.HashMap;

/**
 * Reads a track's title, album, artist, year and duration from a file path or a network URL.
 */
public class FileMetadataTask extends LoadTask<String, AudioItem> {

	public FileMetadataTask(TaskListener<AudioItem> listener) {
		super(listener);
	}

	@Override
	protected AudioItem load(String path) throws Exception {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (URLUtil.isNetworkUrl(path)) {
				retriever.setDataSource(path, new HashMap<String, String>());
			} else {
				retriever.setDataSource(path);
			}
			return toAudioItem(retriever, path);
		} finally {
			retriever.release();
		}
	}

	/**
	 * A new item for the uri with the retriever's title, album, artist, year and duration (in
	 * seconds; set only when the source reports one).
	 */
	static AudioItem toAudioItem(MediaMetadataRetriever retriever, String uri) {
		AudioItem item = new AudioItem(uri);
		item.setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
		item.setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
		item.setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
		item.setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
		String durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		if (durationMs != null) {
			item.setDuration((int) (Long.parseLong(durationMs) / 1000));
		}
		return item;
	}
}
