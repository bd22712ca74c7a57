/*
 * Owns the audio download cache, a map from source URI to local file, status and progress that is
 * kept in memory, saved to and loaded from named files, and used to drive downloads. Commands
 * arrive through onStartCommand or direct calls, and each starts the saver, the loader, the
 * downloader or a delete task. Those workers answer by broadcast to the three receivers registered
 * in onCreate. The receivers update this service's cache and its loading and saving fields, then
 * re-broadcast the result under this class's BROADCAST_ actions. After onDestroy the cache is
 * null, and queries fall back to defaults.
 */
package com.welrevan.QuranAmharicMP3Translation;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements PlaylistListener {
	public final static String ACTION_START = "com.welrevan.QuranAmharicMP3Translation.AudioCache.action.START";
	public final static String ACTION_SAVE_CACHE = "com.welrevan.QuranAmharicMP3Translation.AudioCache.action.SAVE_CACHE";
	public final static String ACTION_LOAD_CACHE = "com.welrevan.QuranAmharicMP3Translation.AudioCache.action.LOAD_CACHE";
	public final static String ACTION_SET_ITEM = "com.welrevan.QuranAmharicMP3Translation.AudioCache.action.SET_ITEM";
	public final static String ACTION_DELETE = "com.welrevan.QuranAmharicMP3Translation.AudioCache.action.DELETE";
	public final static String ACTION_DOWNLOAD = "com.welrevan.QuranAmharicMP3Translation.AudioCache.action.DOWNLOAD";
	
	/**
	 * These are the result actions this service sends; every one, including ALREADY_IN_CACHE and
	 * STATUS_CHANGE, is sent with CATEGORY_DEFAULT added.
	 */
	final static String BROADCAST_CANCELLED = 
			"com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.CANCELLED";
	final static String BROADCAST_DOWNLOADED = 
			"com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.DOWNLOADED";
	final static String BROADCAST_DOWNLOADING = 
			"com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.DOWNLOADING";
	public final static String BROADCAST_SAVED = 
			"com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.SAVED";
	public final static String BROADCAST_ERROR = 
			"com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.ERROR";
	public final static String BROADCAST_LOADED =
			"com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.LOADED";
	public final static String BROADCAST_ALREADY_IN_CACHE = 
			"com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.ALREADY_IN_CACHE";
	public final static String BROADCAST_DELETED = 
			"com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.DELETED";
	public final static String BROADCAST_STATUS_CHANGE = 
			"com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.STATUS_CHANGE";

	/**
	 * Extra keys shared by incoming commands, the worker services and outgoing broadcasts.
	 * FROM_URI is the cache key for downloads, and FILENAME names a saved cache file.
	 */
	public final static String EXTRA_FROM_URI =
			"com.welrevan.QuranAmharicMP3Translation.extra.FROM_URI";
	public final static String EXTRA_TO_PATH =
			"com.welrevan.QuranAmharicMP3Translation.extra.TO_PATH";
	public final static String EXTRA_FILENAME =
			"com.welrevan.QuranAmharicMP3Translation.extra.FILENAME";
	public final static String EXTRA_ERROR_MESSAGE =
			"com.welrevan.QuranAmharicMP3Translation.extra.ERROR_MESSAGE";
	public final static String EXTRA_OVERWRITE =
			"com.welrevan.QuranAmharicMP3Translation.extra.OVERWRITE";
	public final static String EXTRA_STATUS = 
			"com.welrevan.QuranAmharicMP3Translation.extra.STATUS";
	public final static String EXTRA_AUTOPLAY = 
			"com.welrevan.QuranAmharicMP3Translation.extra.AUTOPLAY";
	public final static String EXTRA_ACCEPT_HEADER =
			"com.welrevan.QuranAmharicMP3Translation.extra.ACCEPT_HEADER";
	public final static String EXTRA_UNACCEPTABLE_MIME_TYPES =
			"com.welrevan.QuranAmharicMP3Translation.extra.UNACCEPTABLE_MIME_TYPES";
	public final static String EXTRA_FILE =
			"com.welrevan.QuranAmharicMP3Translation.extra.FILE";
	public final static String EXTRA_AUDIO_CACHE =
			"com.welrevan.QuranAmharicMP3Translation.extra.AUDIO_CACHE";
	
	AudioCacheListener listener;
	/**
	 * The live cache map. It is replaced whole when a load completes and set to null in onDestroy,
	 * which is why each delegating method checks it.
	 */
	PlaylistListener cache;

	
	private final Handler handler = new Handler();
	
	/**
	 * Each receiver is created and registered in onCreate, then unregistered and set to null in
	 * onDestroy; the null checks keep each one registered at most once.
	 */
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	
	
	/**
	 * This is the cache file to load once the save of currentFileName ends, and empty means none.
	 * requestCache sets it and the saver receiver consumes it.
	 */
	String pendingFileName = "";
	/**
	 * These hold the name of the load or save in flight, or are empty, and stay null until
	 * onCreate sets them to empty. Replies are accepted only when their name matches, and a repeat
	 * start for the same name is skipped.
	 */
	String loadingFileName;
	String savingFileName;
	/**
	 * This is the file the in-memory map came from. Only a completed load sets it, and onDestroy
	 * saves the map back to it.
	 */
	String currentFileName = "";
	boolean loading, saving;
	
	/**
	 * The map is created here, and onCreate creates another only if this one is null or
	 * AudioCacheMap.EMPTY.
	 */
	public AudioCacheService() {
		super();
		cache = new AudioCacheMap();
	}
	
	final void broadcastSaved(String cacheName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, cacheName);
		sendBroadcast(broadcastIntent);
	}
	
	final void broadcastLoaded(String cacheName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_LOADED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, cacheName);
		sendBroadcast(broadcastIntent);
	}
	
	
	@Override
	public final void setListener(AudioCacheListener listener) {
		this.listener = listener;
	}
	
	final void broadcastStatusChange(String fileName, CacheStatus newStatus) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_STATUS_CHANGE);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is sent as the enum constant's name, and the file is sent under EXTRA_FILE
		// rather than EXTRA_FROM_URI.
		broadcastIntent.putExtra(EXTRA_STATUS, newStatus.name());
		broadcastIntent.putExtra(EXTRA_FILE, fileName);
		sendBroadcast(broadcastIntent);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return new AudioCacheBinder(this);
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From Android 13 the flag form is used; RECEIVER_NOT_EXPORTED limits delivery to
		// broadcasts from this app, while older versions use the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onCreate() {
		// Only a missing or EMPTY map is replaced. The service listener is attached either way, so
		// status changes go out as broadcasts.
		if (cache == null || cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap();
		}
		cache.setListener(new ServiceCacheListener(this));
		if (downloaderReceiver == null) {
			// This filter covers the four FileDownloader result actions that
			// FileDownloaderReceiver handles.
			IntentFilter broadcastFilter = new IntentFilter(
					"com.welrevan.QuranAmharicMP3Translation.FileDownloader.broadcast.DOWNLOADED");
			broadcastFilter.addAction("com.welrevan.QuranAmharicMP3Translation.FileDownloader.broadcast.DOWNLOADING");
			broadcastFilter.addAction("com.welrevan.QuranAmharicMP3Translation.FileDownloader.broadcast.CANCELLED");
			broadcastFilter.addAction("com.welrevan.QuranAmharicMP3Translation.FileDownloader.broadcast.ERROR");
			broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerAppReceiver(downloaderReceiver, broadcastFilter);
			}
		}
		if (saverReceiver == null) {
			IntentFilter broadcastFilter = new IntentFilter(
					"com.welrevan.QuranAmharicMP3Translation.AudioCacheSaver.broadcast.SAVED");
			broadcastFilter.addAction("com.welrevan.QuranAmharicMP3Translation.AudioCacheSaver.broadcast.CANCELLED");
			broadcastFilter.addAction("com.welrevan.QuranAmharicMP3Translation.AudioCacheSaver.broadcast.ERROR");
			broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, broadcastFilter);
				// Saving and loading state is reset when each receiver is registered, so a fresh
				// service starts idle.
				saving = false;
				savingFileName = "";
			}
		}
		if (loaderReceiver == null) {
			IntentFilter broadcastFilter = new IntentFilter(
					"com.welrevan.QuranAmharicMP3Translation.AudioCacheLoader.broadcast.LOADED");
			broadcastFilter.addAction("com.welrevan.QuranAmharicMP3Translation.AudioCacheLoader.broadcast.CANCELLED");
			broadcastFilter.addAction("com.welrevan.QuranAmharicMP3Translation.AudioCacheLoader.broadcast.ERROR");
			broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, broadcastFilter);
				loading = false;
				loadingFileName = "";
			}
		}
	}

	@Override
	public void onDestroy() {
		// The receivers are removed first, so this instance no longer sees replies to the save
		// started below.
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFileName = "";
		}
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFileName = "";
		}
		// The current map is saved before it is dropped. startSaving returns early once cache is
		// null, so this call must stay ahead of the null assignment.
		startSaving(currentFileName);
		if (cache != null) {
			cache.setListener(null);
		}
		this.cache = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		if (action.equals(ACTION_START)) {
			// nothing to do
		} else if (action.equals(ACTION_SAVE_CACHE)) {
			String fileName = intent.getStringExtra(EXTRA_FILENAME);
			// A missing or empty name falls back to the default cache file, for both save and
			// load.
			if (fileName == null || fileName.length() == 0) {
				fileName = "com.welrevan.QuranAmharicMP3Translation_cache.dat";
			}
			startSaving(fileName);
		} else if (action.equals(ACTION_LOAD_CACHE)) {
			String fileName = intent.getStringExtra(EXTRA_FILENAME);
			if (fileName == null || fileName.length() == 0) {
				fileName = "com.welrevan.QuranAmharicMP3Translation_cache.dat";
			}
			startLoading(fileName); // causes cache to get reset from new file name;
		} else if (action.equals(ACTION_SET_ITEM)) {
			// not handled
		} else if (action.equals(ACTION_DOWNLOAD)) {
			// The result is ignored here. EXTRA_OVERWRITE defaults to false, so a file already on
			// disk is reused.
			download(intent.getStringExtra(EXTRA_FROM_URI), intent.getBooleanExtra(EXTRA_OVERWRITE, false), 
					intent.getBooleanExtra(EXTRA_AUTOPLAY, false));
		} else if (action.equals(ACTION_DELETE)) {
			deleteCachedFile(intent.getStringExtra(EXTRA_FROM_URI));
		}
		// The service is not restarted with a null intent after the system kills it.
		return START_NOT_STICKY;
	}

	@Override
	public final boolean hasFile(String uri) {
		// Each delegating method below either falls back to a neutral value (false, an empty
		// string, -1, NONE or an empty item) or does nothing when the cache is null, as it is
		// after onDestroy.
		return cache != null ? cache.hasFile(uri) : false;
	}
	 
	@Override
	public final String getFilePath(String uri) {
		return cache != null ? cache.getFilePath(uri) : "";
	}

	@Override
	public final void setStatus(String uri, CacheStatus status) {
		if (cache != null) {
			cache.setStatus(uri, status);
		}
	}

	@Override
	public final void setProgress(String uri, int newProgress) {
		if (cache != null) {
			cache.setProgress(uri, newProgress);
		}
		
	}

	@Override
	public final void setProgressStatus(String uri, int newProgress,
			CacheStatus newStatus) {
		if (cache != null) {
			cache.setProgressStatus(uri, newProgress, newStatus);
		}
	}

	@Override
	public final CacheItem getItem(String uri) {
		return cache != null ? cache.getItem(uri) : CacheItem.empty();
	}


	@Override
	public final int getProgress(String uri) {
		return cache != null ? cache.getProgress(uri) : -1;
	}

	@Override
	public final CacheStatus getStatus(String uri) {
		return cache != null ? cache.getStatus(uri) : CacheStatus.NONE;
	}

	@Override
	public final String createTempPath(String uri) {
		return cache != null ? cache.createTempPath(uri) : "";
	}

	@Override
	public final String getFileName(String uri) {
		return cache != null ? cache.getFileName(uri) : "";
	}

	@Override
	public final void setFilePath(String uri, String path) {
		if (cache != null) {
			cache.setFilePath(uri, path);
		}
		
	}

	@Override
	public final String getCachePath() {
		return cache != null ? cache.getCachePath() : "";
	}

	@Override
	public final void setCached(String uri, boolean cached) {
		if (cache != null) {
			cache.setCached(uri, cached);
		}
	}

	@Override
	public final boolean contains(String uri) {
		return cache != null ? cache.contains(uri) : false;
	}


	/**
	 * Returns false with no cache, no URI or no network. Returns true once the request is either
	 * met from disk or handed to FileDownloader, whose outcome arrives later by broadcast.
	 */
	public final boolean download(String from, boolean overwrite, boolean playNow) {
		if (cache == null || from == null || from.length() <= 0) {
			return false;
		}
		// Without overwrite, a known entry whose file still exists is marked READY and reported as
		// ALREADY_IN_CACHE instead of fetched again. An entry whose file has vanished falls
		// through to a fresh download.
		if (!overwrite && cache.hasFile(from)) {
			String filePath = cache.getFilePath(from);
			if ((new File(filePath)).exists()) {
				// go on without downloading, just broadcast
				cache.setStatus(from, CacheStatus.READY);
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_ALREADY_IN_CACHE);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(EXTRA_FROM_URI, from);
				broadcastIntent.putExtra(EXTRA_TO_PATH, filePath);
				broadcastIntent.putExtra(EXTRA_AUTOPLAY, playNow);
				sendBroadcast(broadcastIntent);
				return true;
			}
		}
		// The network is checked only after the cache hit test, so cached files are still reported
		// while offline.
		boolean online = NetworkUtil.isOnline();
		if (!online) {
			return false;
		}
		// The status becomes QUEUED before the worker starts. The downloader receiver later moves
		// it to DOWNLOADING and then to DOWNLOADED, CANCELLED or ERROR.
		cache.setStatus(from, CacheStatus.QUEUED);
		(new File(cache.getCachePath())).mkdirs();
		// A new temp path is stored as the entry's file path before the worker starts, so the
		// downloader writes where later cache lookups will look.
		String filePath = cache.createTempPath(from);
		cache.setFilePath(from, filePath);
		Intent intent = new Intent(this, FileDownloader.class);
		intent.putExtra(EXTRA_FROM_URI, from);
		intent.putExtra(EXTRA_TO_PATH, cache.getFilePath(from));
		// The downloader is asked for audio and told to refuse text/html responses. Overwrite is
		// always false on this intent, whatever the caller passed.
		intent.putExtra(EXTRA_ACCEPT_HEADER, "audio/*");
		intent.putExtra(EXTRA_AUTOPLAY,  playNow);
		intent.putExtra(EXTRA_OVERWRITE, false);
		ArrayList<String> unacceptables = new ArrayList<String>();
		unacceptables.add("text/html");
		intent.putStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES, unacceptables);
		startService(intent);
		return true;
	}
	
	final void broadcastDownloaded(String from, String to, boolean autoplay) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_DOWNLOADED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FROM_URI, from);
		broadcastIntent.putExtra(EXTRA_TO_PATH, to);
		broadcastIntent.putExtra(EXTRA_AUTOPLAY, autoplay);
		sendBroadcast(broadcastIntent);
	
	}
	
	final void broadcastDeleted(String from, String to) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_DELETED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FROM_URI, from);
		broadcastIntent.putExtra(EXTRA_TO_PATH, to);
		sendBroadcast(broadcastIntent);
	
	}	
	
	final void broadcastCancelled(String from) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_CANCELLED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// This uses EXTRA_FILENAME because it is sent only for cache load and save cancellations;
		// download cancellations send nothing.
		broadcastIntent.putExtra(EXTRA_FILENAME, from);
		sendBroadcast(broadcastIntent);
	
	}	
	

	final void broadcastDownloading(String from, String to) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_DOWNLOADING);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FROM_URI, from);
		broadcastIntent.putExtra(EXTRA_TO_PATH, to);
		sendBroadcast(broadcastIntent);
	
	}
	
	final void broadcastError() {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The generic error carries an empty EXTRA_FILE, unlike the two variants below, which name
		// the file.
		broadcastIntent.putExtra(EXTRA_FILE, "");
		sendBroadcast(broadcastIntent);
	}
	
	final void broadcastErrorMessage(String file, String message) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_ERROR_MESSAGE, message);
		broadcastIntent.putExtra(EXTRA_FILE, file);
		sendBroadcast(broadcastIntent);
	}
	
	final void broadcastErrorFile(String file) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILE, file);
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Hands the cache map to AudioCacheSaver under the given name; the saver receiver later clears
	 * the saving state and starts any pending load. No name, no cache, or the name already being
	 * saved all make this a no-op.
	 */
	final void startSaving(String fileName) {
		if (fileName == null || fileName.length() <= 0 || cache == null) {
			return;
		}
		if (fileName.equals(savingFileName)) {
			return;
		}
		Intent saveIntent = new Intent(this, AudioCacheSaver.class);
		saveIntent.putExtra(EXTRA_AUDIO_CACHE, (AudioCacheMap) cache);
		saveIntent.putExtra(EXTRA_FILENAME, fileName);
		// The state is set before startService, so the reply can be matched against
		// savingFileName.
		saving = true;
		savingFileName = fileName;
		startService(saveIntent);						
	}
	
	/**
	 * Starts AudioCacheLoader for the named file; the current map is not sent. On LOADED the
	 * receiver replaces the cache and sets currentFileName. A repeat of the name already loading
	 * is skipped.
	 */
	final void startLoading(String fileName) {
		if (fileName == null || fileName.length() <= 0 || cache == null) {
			return;
		}
		if (fileName.equals(loadingFileName)) {
			return;
		}
		Intent loadIntent = new Intent(this, AudioCacheLoader.class);
		loadIntent.putExtra(EXTRA_FILENAME, fileName);
		loading = true;
		loadingFileName = fileName;
		startService(loadIntent);
		// A load of the pending name uses it up, so the saver receiver will not start it a second
		// time.
		if (fileName.equals(pendingFileName)) {
			pendingFileName = "";
		}
	}
	
	/**
	 * With no current file, the new file is loaded at once. With a different current file, the new
	 * name becomes pending and the current one is saved first, after which the saver receiver
	 * starts the load. Asking for the current file cancels any pending switch. Example: current is
	 * a.dat and b.dat is requested, so pending becomes b.dat and a.dat is saved; SAVED(a.dat) then
	 * loads b.dat, and LOADED(b.dat) makes it current.
	 */
	public final void requestCache(String fileName) {
		if (fileName == null || fileName.length() <= 0) {
			return;
		}
		if (currentFileName == null || currentFileName.length() == 0) {
			startLoading(fileName);
		} else if (!fileName.equals(currentFileName)) {
			pendingFileName = fileName;
			startSaving(currentFileName);
		} else { // equals currentFileName
			pendingFileName = "";
		}
	}

	public final void cancelDownload(String uri) {
		if (cache == null || uri == null || uri.length() <= 0) {
			return;
		}
		// Only a DOWNLOADING entry gets a CANCEL intent for FileDownloader, and QUEUED or any
		// other status sends nothing. The CANCELLED reply then updates the entry through the
		// downloader receiver.
		CacheStatus status = cache.getStatus(uri);
		if (status == CacheStatus.QUEUED) {
			// queued downloads are left alone
		} else if (status == CacheStatus.DOWNLOADING) {
			Intent stopIntent = new Intent("com.welrevan.QuranAmharicMP3Translation.FileDownloader.action.CANCEL", null, 
					getApplicationContext(), FileDownloader.class);
			stopIntent.putExtra(EXTRA_FROM_URI,  uri);
			startService(stopIntent);
		}
	}
	
	/**
	 * Returns false with no cache, no URI, no network, or no file for the entry. Otherwise it
	 * returns true, including when the stored path is empty, in which case nothing changes.
	 */
	public final boolean deleteCachedFile(String uri) {
		if (cache == null || uri == null || uri.length() <= 0) {
			return false;
		}
		boolean online = NetworkUtil.isOnline();

		if (!online) {
			return false;
		}

		if (!cache.hasFile(uri)) {
			return false;
		}

		String toPath = cache.getFilePath(uri);
		if (toPath == null  || toPath.length() <= 0) {
			return true;
		}

		// A file already gone is just marked uncached and READY. An existing file is removed by
		// FileDeleteTask, whose callback is given the URI and path.
		File file = new File(toPath);
		if (!file.exists()) {
			cache.setCached(uri, false);
			cache.setStatus(uri, CacheStatus.READY);
		} else {
			FileDeleteTask deleteTask = new FileDeleteTask(new FileDeleteCallback(this, uri, toPath));
			deleteTask.execute(toPath);
		}
		return true;
	}
}
