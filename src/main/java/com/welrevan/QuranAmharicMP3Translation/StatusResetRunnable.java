package com.welrevan.QuranAmharicMP3Translation;

/**
 * Posted by the cache receiver after it showed the "deleted" message: puts the shown file's cache
 * status back on the status line.
 */
public class StatusResetRunnable implements Runnable {
	final Podcast17862_Episode$AudioCacheServiceReceiver receiver;

	public StatusResetRunnable(Podcast17862_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		Podcast17862_Episode episode = receiver.episode;
		episode.refreshStatus(episode.getCurrentFile());
	}
}
