package com.welrevan.QuranAmharicMP3Translation;

/**
 * Applies the outcome of a FileDeleteTask: a deleted file leaves the cache entry uncached and
 * READY, as AudioCacheService.deleteCachedFile does for a file already gone, and DELETED is
 * broadcast; a failure is broadcast as ERROR for the URI.
 */
public class FileDeleteCallback {
	final AudioCacheService service;
	final String uri;
	final String path;

	public FileDeleteCallback(AudioCacheService service, String uri, String path) {
		this.service = service;
		this.uri = uri;
		this.path = path;
	}

	void onFileDeleted(boolean deleted) {
		if (deleted) {
			service.setCached(uri, false);
			service.setStatus(uri, CacheStatus.READY);
			service.broadcastDeleted(uri, path);
		} else {
			service.broadcastErrorFile(uri);
		}
	}
}
