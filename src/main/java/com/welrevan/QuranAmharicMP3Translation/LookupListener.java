package com.welrevan.QuranAmharicMP3Translation;

/**
 * Receives the Shoutcast status of a stream. A failed lookup remembers the stream's URI in
 * mLastBad7Html, so the next request for it shows the track info without a new lookup.
 */
public class LookupListener implements TaskListener<ShoutcastInfo> {
	final Radio160319 activity;
	final AudioItem item;

	public LookupListener(Radio160319 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onTaskResult(ShoutcastInfo result) {
		this.activity.postTrackInfo(this.item, result);
	}

	@Override
	public void onTaskError(Exception e) {
		this.activity.mLastBad7Html = this.item.getUri();
		this.activity.postTrackInfo(this.item, ShoutcastInfo.empty());
	}
}
