package com.welrevan.QuranAmharicMP3Translation;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

/**
 * Reads a track's title, album, artist, year and duration from an asset, and closes the asset's
 * descriptor when done. The item it gives has an empty uri: the caller knows the asset.
 */
public class AssetMetadataTask extends LoadTask<AssetFileDescriptor, AudioItem> {

	public AssetMetadataTask(TaskListener<AudioItem> listener) {
		super(listener);
	}

	@Override
	protected AudioItem load(AssetFileDescriptor asset) throws Exception {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
			return FileMetadataTask.toAudioItem(retriever, "");
		} finally {
			retriever.release();
			asset.close();
		}
	}
}
