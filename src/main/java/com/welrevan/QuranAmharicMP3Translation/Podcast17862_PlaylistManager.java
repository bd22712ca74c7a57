/*
 * Runs as an IntentService that loads, expands and saves one shared playlist in response to LOAD,
 * EXPAND, SAVE and CANCEL action intents, and reports each outcome through broadcasts. LOAD,
 * EXPAND and SAVE run in onHandleIntent on the service's worker thread. CANCEL is acted on in
 * onStartCommand so that it can flag the job already running. The result of a load or expansion
 * lives in the static currentPlaylist, which EXPAND and SAVE read, so a LOAD or setCurrentPlaylist
 * call must come before them. Each status change goes through setStatus, which also persists it so
 * that readStatus and the is* helpers can read it back from other components.
 */
package com.welrevan.QuranAmharicMP3Translation;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast17862_PlaylistManager extends IntentService {
	
	/**
	 * Shared by every service instance and by callers through getCurrentPlaylist and
	 * setCurrentPlaylist; onHandleIntent replaces it after a successful load or expansion, before
	 * broadcasting, so receivers already see the new playlist.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because the worker thread assigns it while onStartCommand and onDestroy, on the
	 * main thread, read it to cancel the task in progress.
	 */
	private volatile PlaylistFile playlistFile;
	
	/**
	 * Created per EXPAND request; onHandleIntent checks isCancelled after the build so that it
	 * reports CANCELLED_EXPANDING instead of success.
	 */
	private volatile PlaylistExpander playlistExpander;
	
	/**
	 * Set only by a CANCEL intent in onStartCommand; once true it stays true for this service
	 * instance, and onHandleIntent checks it before and after the work.
	 */
	private volatile boolean cancelRequested;
	
	/**
	 * Last value passed to setStatus, kept in memory for sendErrorBroadcast, the
	 * PLAYLIST_NOT_LOADED extra and onDestroy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Podcast17862_PlaylistManager() {
		super("Podcast17862_PlaylistManager");
	}
	
	/**
	 * Returns what the last successful LOAD or EXPAND, or setCurrentPlaylist, stored; null until
	 * one of them has.
	 */
	static Playlist getCurrentPlaylist() {
		
		return currentPlaylist;
	}

	/**
	 * Loads the playlist stored under the given filename, unless it is older than maxAgeMillisecs
	 * (a non-positive maximum age accepts any saved playlist).
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		
		Playlist playlist = null;
		
		playlistFile = new PlaylistFile();
		if (playlistFile != null) {

			try {

				// Captured before reading the file, so the age measures from the moment loading
				// began.
				final long now = System.currentTimeMillis();
				
				playlistFile.load(this, filename);
				// A failed load sets ERROR_LOADING here; a cancelled one returns null without
				// changing status, leaving onHandleIntent to record CANCELLED_LOADING.
				if (playlistFile.isFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
				if (playlistFile.isCancelled() || playlistFile.isFailed())
					return null;
				
				// Example: with the default maximum of one day (86,400,000 ms) and a file saved
				// two days earlier, the age is 172,800,000 ms, so the status becomes STALE and
				// null is returned; a timestamp in the future gives a negative age, also treated
				// as stale unless the maximum is non-positive.
				long playlistAge = (now - playlistFile.timestamp);
				if ((maxAgeMillisecs <= 0) || ((playlistAge >= 0) && (playlistAge <= maxAgeMillisecs))) {
					
					playlist = playlistFile.toPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					
				}
				else {
					
					setStatus(PlaylistStatus.STALE);
					
				}

			} catch (FileNotFoundException ex) {
				
				// A missing file is reported as NOT_FOUND rather than as an error, and null is
				// returned.
				setStatus(PlaylistStatus.NOT_FOUND);

			} catch (IOException ex) {

				ex.printStackTrace();
				
				setStatus(PlaylistStatus.ERROR_LOADING);
			
			}
			
		}
		
		return playlist;
	}
	
	/**
	 * Reads the value persisted by setStatus, so it works from any component of the app; UNKNOWN
	 * is returned when nothing has been stored yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences sharedPreferences;
		sharedPreferences = contextWrapper.getSharedPreferences("com.welrevan.QuranAmharicMP3Translation.Podcast17862.PlaylistManager", Context.MODE_PRIVATE);
		if ((sharedPreferences != null) && sharedPreferences.contains("STATUS")) {
			
			String name = sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			// valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
			// name.
			status = PlaylistStatus.valueOf(name);
			
		}
		
		return status;
	}

	/**
	 * Supplies the playlist that a later EXPAND or SAVE intent will work on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		
		Podcast17862_PlaylistManager.currentPlaylist = playlist;
		
	}
	
	/**
	 * Writes the playlist to filename and announces PLAYLIST_SAVED with the filename; a null
	 * playlist, a null or empty filename, or an IOException ends in ERROR_SAVING plus an error
	 * broadcast instead.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		
		playlistFile = new PlaylistFile(playlist);
		if (playlistFile == null) {
			
			return;
			
		}
		
		try {
			
			playlistFile.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
				
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("com.welrevan.QuranAmharicMP3Translation.Podcast17862.PlaylistManager.broadcast.PLAYLIST_SAVED");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.FILENAME", filename);
			
			sendBroadcast(broadcastIntent);
			
		} catch (IOException ex) {
			
			ex.printStackTrace();
			
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
		
		}
	}
	
	/**
	 * Keeps the status in memory and persists it so that other components can query it.
	 */
	private void setStatus(PlaylistStatus status) {
		
		this.status = status;
		
		SharedPreferences sharedPreferences;
		sharedPreferences = getSharedPreferences("com.welrevan.QuranAmharicMP3Translation.Podcast17862.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			
			SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("STATUS", status.name());
				// commit writes synchronously, so a readStatus call made after setStatus returns
				// already sees the new value.
				prefsEditor.commit();
			}
			
		}
	}
	
	/**
	 * The STATUS extra comes from the status field, so callers set the failing status first;
	 * filename and playlist id are added only when non-null.
	 */
	private void sendErrorBroadcast(String filename, String playlistId) {
		
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.welrevan.QuranAmharicMP3Translation.Podcast17862.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			broadcastIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			broadcastIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.PLAYLIST_ID", playlistId);
			
		sendBroadcast(broadcastIntent);
		
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoading(ContextWrapper contextWrapper) {
		
		PlaylistStatus status = readStatus(contextWrapper);
		// EXPANDING counts as loading too, so this is true during a load or an expansion.
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	
	static boolean isSaving(ContextWrapper contextWrapper) {
		
		PlaylistStatus status = readStatus(contextWrapper);
		// EXPANDING also counts as saving here; an expansion can end in a save when
		// SAVE_AFTER_EXPANDING is set.
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		
		super.onCreate();
		
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		
		// A file task is left to finish while a save is in progress; otherwise a pending or
		// running load is marked cancelled, as is a pending or running expansion below.
		if ((status != PlaylistStatus.SAVING) && (playlistFile != null) && (playlistFile.isPending() || playlistFile.isRunning())) {
			
			playlistFile.state = TaskState.CANCELLED;
			
		}

		if ((playlistExpander != null) && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			
			playlistExpander.cancel();
			
		}
		
		super.onDestroy();
		
	}

	@Override protected void onHandleIntent(Intent intent) {
		
		if (intent == null)
			return;
		
		final String action = intent.getAction();
		if ("com.welrevan.QuranAmharicMP3Translation.Podcast17862.PlaylistManager.action.LOAD".equals(action)) {
			
			setStatus(PlaylistStatus.LOADING);
			
			String filename = intent.getStringExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.FILENAME");
			// Without a MAX_AGE_MILLISECS extra, a saved playlist older than one day is rejected
			// as stale; zero or a negative value accepts any age.
			long maxAgeMillisecs = intent.getLongExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS); 
			
			// A null or empty filename fails at once with ERROR_LOADING without reading any file.
			if ((filename == null) || ("".equals(filename))) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				sendErrorBroadcast(filename, null);
				return;
			}
			
			Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
			
			// The loaded playlist is discarded if a CANCEL arrived or either task was marked
			// cancelled meanwhile; the result is then CANCELLED_LOADING with an error broadcast.
			if (!cancelRequested && ((playlistFile == null) || !playlistFile.isCancelled()) && ((playlistExpander == null) || !playlistExpander.isCancelled())) {

				if (playlist != null) {

					if (playlist != null) {

						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.welrevan.QuranAmharicMP3Translation.Podcast17862.PlaylistManager.broadcast.PLAYLIST_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						Podcast17862_PlaylistManager.currentPlaylist = playlist;
						
						broadcastIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.FILENAME", filename);

						sendBroadcast(broadcastIntent);

					}

				} else {

					// Reached when loadPlaylist returned null without cancellation; the STATUS
					// extra tells receivers why, such as STALE, NOT_FOUND or ERROR_LOADING.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.welrevan.QuranAmharicMP3Translation.Podcast17862.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

					broadcastIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.STATUS", status.name());
					broadcastIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.FILENAME", filename);

					sendBroadcast(broadcastIntent);
					
				}
				
			}
			else {
				
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				sendErrorBroadcast(filename, null);
				
			}
			
		}
		else if ("com.welrevan.QuranAmharicMP3Translation.Podcast17862.PlaylistManager.action.EXPAND".equals(action)) {
		
			setStatus(PlaylistStatus.EXPANDING);
			
			Playlist playlist = null;
			// Reads the static once, so the whole expansion works on one playlist even if
			// setCurrentPlaylist runs meanwhile.
			final Playlist currentPlaylist = Podcast17862_PlaylistManager.currentPlaylist;
			if (currentPlaylist != null) {
				
				final String playlistId = currentPlaylist.getId();

				Resources serviceResources = null;
				
				// Each id names a string array resource whose contents are passed to appendTracks;
				// absent extras default to 0.
				int filesResId = intent.getIntExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.FILES_RES_ID", 0);
				int titlesResId = intent.getIntExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.TITLES_RES_ID", 0);
				int descriptionsResId = intent.getIntExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int trackTypesResId = intent.getIntExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				String filename = intent.getStringExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.FILENAME");
				// A null filename passes this check, so saving can still be requested, and
				// savePlaylist then reports ERROR_SAVING; an empty filename turns saving off.
				boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

				// A CANCEL received before expansion starts skips the build and reports
				// CANCELLED_EXPANDING.
				if (cancelRequested) {

					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					sendErrorBroadcast(null, currentPlaylist.getId());
					playlistExpander = null;

				}
				else if (currentPlaylist != null) {
					
					serviceResources = getResources();
					if (serviceResources != null) {
					
						playlistExpander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getTitle());
						if (playlistExpander != null) {

							String[] audioFileNames = serviceResources.getStringArray(filesResId);
							String[] titleNames = serviceResources.getStringArray(titlesResId);
							String[] descriptionNames = serviceResources.getStringArray(descriptionsResId);
							String[] trackTypeNames = serviceResources.getStringArray(trackTypesResId);

							// The new playlist takes its id, title, description, author, image URL
							// and link from the current playlist and adds tracks from the four
							// resource arrays.
							playlist = playlistExpander.setDescription(currentPlaylist.getDescription()).withAuthor(currentPlaylist.getAuthor()).setImageUrl(currentPlaylist.getImageUrl()).setLink(currentPlaylist.getLink()).appendTracks(audioFileNames, titleNames, descriptionNames, trackTypeNames).build();

						}
						
					}
				
				}
				
				// Cancellation is checked before success, so a playlist built while a CANCEL
				// arrived is not published.
				if ((playlistExpander != null) && playlistExpander.isCancelled()) {
					
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					sendErrorBroadcast(null, playlistId);
					
				}
				else if (playlist != null) {
					
					setStatus(PlaylistStatus.EXPANDED);
					
					if (playlist != null) {

						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.welrevan.QuranAmharicMP3Translation.Podcast17862.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						Podcast17862_PlaylistManager.currentPlaylist = playlist;

						broadcastIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());

						sendBroadcast(broadcastIntent);

						// Saving runs on this same worker thread after the EXPANDED broadcast,
						// moving the status to SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
							savePlaylist(playlist, filename);
						
					}

				}
				else if (!cancelRequested) {
					
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, playlistId);
					
				}

			}
			else {
				
				// Expanding with no current playlist fails with ERROR_EXPANDING and an error
				// broadcast carrying neither filename nor playlist id.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				sendErrorBroadcast(null, null);
				
			}
			
		}
		else if ("com.welrevan.QuranAmharicMP3Translation.Podcast17862.PlaylistManager.action.SAVE".equals(action)) {
			
			setStatus(PlaylistStatus.SAVING);
			
			String filename = intent.getStringExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.FILENAME");
			savePlaylist(Podcast17862_PlaylistManager.currentPlaylist, filename);
			
		}
		else if ("com.welrevan.QuranAmharicMP3Translation.Podcast17862.PlaylistManager.action.CANCEL".equals(action)) {
			
			// cancellation is handled in onStartCommand
			
		}
		
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Runs on the main thread when the intent arrives, before it is queued, so a CANCEL can
		// flag the task that onHandleIntent is still running instead of waiting behind it.
		if ((intent != null) && ("com.welrevan.QuranAmharicMP3Translation.Podcast17862.PlaylistManager.action.CANCEL".equals(intent.getAction()))) {
			
			cancelRequested = true;
			
			if (playlistFile != null) {
				
				playlistFile.state = TaskState.CANCELLED;
				
			}
			
			if (playlistExpander != null) {
				
				playlistExpander.cancel();
				
			}
			
			stopSelf();
			
		}
		
		// The CANCEL intent is still queued by the superclass; onHandleIntent does nothing with
		// it.
		return super.onStartCommand(intent, flags, startId);
	}

}
