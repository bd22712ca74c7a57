package com.welrevan.QuranAmharicMP3Translation;

/**
 * Receives the Shoutcast status of a live stream for Podcast17861's track info. A failed lookup
 * remembers the stream's URI in lastBad7Html, so the next request for it shows the track info
 * without a new lookup.
 */
public class UrlMetadataCallback implements TaskListener<ShoutcastInfo> {
	final Podcast17861 activity;
	final AudioItem audioItem;

	public UrlMetadataCallback(Podcast17861 activity, AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}

	@Override
	public void onTaskResult(ShoutcastInfo result) {
		activity.fetchTrackInfo(audioItem, result);
	}

	@Override
	public void onTaskError(Exception e) {
		activity.lastBad7Html = audioItem.getUri();
		activity.fetchTrackInfo(audioItem, ShoutcastInfo.empty());
	}
}
