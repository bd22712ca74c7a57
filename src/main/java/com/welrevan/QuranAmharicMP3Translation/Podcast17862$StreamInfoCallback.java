package com.welrevan.QuranAmharicMP3Translation;

/**
 * Receives the Shoutcast status of a stream. A failed lookup remembers the stream's URI in
 * lastBadHtml, so the next request for it shows the track info without a new lookup.
 */
public class Podcast17862$StreamInfoCallback implements TaskListener<ShoutcastInfo> {

	final Podcast17862 podcast;
	final AudioItem item;

	public Podcast17862$StreamInfoCallback(Podcast17862 _podcast, AudioItem _item) {
		podcast = _podcast;
		item = _item;
	}

	@Override
	public void onTaskResult(ShoutcastInfo result) {
		podcast.loadTrackInfo(item, result);
	}

	@Override
	public void onTaskError(Exception e) {
		podcast.lastBadHtml = item.getUri();
		podcast.loadTrackInfo(item, ShoutcastInfo.empty());
	}
}
