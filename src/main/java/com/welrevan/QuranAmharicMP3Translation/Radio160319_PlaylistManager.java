/*
 * Runs playlist LOAD, EXPAND, SAVE and CANCEL requests on the IntentService worker thread and
 * reports each outcome by broadcast. Every step records a PlaylistStatus twice: in a volatile
 * field and in a private SharedPreferences file. Activities therefore read progress through the
 * static readStatus, isLoading, isSaving and isExpanding helpers without binding to the service. A
 * loaded or expanded playlist is kept in a static field that later EXPAND and SAVE requests read,
 * so these need a prior LOAD or setCurrentPlaylist. CANCEL is acted on in onStartCommand on the
 * main thread, so it can flag the task in flight while the worker is still busy.
 */
package com.welrevan.QuranAmharicMP3Translation;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio160319_PlaylistManager extends IntentService {

	/**
	 * Written on the main thread by onStartCommand and read on the worker thread, hence volatile;
	 * nothing resets it, so once set it holds for the rest of this service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives a single service instance and is shared with activities through
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Kept in fields so that onStartCommand and onDestroy, which run on the main thread, can
	 * cancel the task the worker is running.
	 */
	private volatile PlaylistExpander playlistExpander;
	private volatile PlaylistFile playlistFile;
	/**
	 * Mirrors the last value written by setStatus; broadcastError and the not-loaded broadcast
	 * copy its name into the STATUS extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Radio160319_PlaylistManager() {
		super("Radio160319_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static boolean isExpanding(ContextWrapper activity) {
		return readStatus(activity) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoading(ContextWrapper activity) {
		PlaylistStatus status = readStatus(activity);
		// EXPANDING counts as both loading and saving, so a caller that checks either one still
		// sees an expand in progress.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper activity) {
		PlaylistStatus status = readStatus(activity);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Returns null on a cancelled, failed, missing or stale load. The status set here tells which;
	 * a cancel reported by the file itself leaves the status at LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		playlistFile = new PlaylistFile();
		if(playlistFile != null) {
			try {
				// The clock is read before loading, so time spent reading the file does not add to
				// the age; with the one-day default, a 23-hour-old file is FRESH and a 25-hour-old
				// one is STALE, as is any file whose timestamp lies in the future.
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				// If the file reports itself cancelled, neither branch runs and the status stays
				// LOADING; onHandleIntent then sees isCancelled and reports the cancel.
				if(!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                	long ageMillis = now - playlistFile.timestamp;
                	// A non-positive max age accepts a playlist of any age
                	if(maxAgeMillis <= 0 || (ageMillis >= 0 && ageMillis <= maxAgeMillis)) {
                		playlist = playlistFile.toPlaylist(this);
                		setStatus(PlaylistStatus.FRESH);
                	}
                	else {
                		playlist = null;
                		setStatus(PlaylistStatus.STALE);
                	}
				}
				else if(playlistFile.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch(FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch(IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A running save is left to finish when the service is destroyed, but a running load is
		// marked cancelled; the expander is cancelled in every case.
		if(status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending())) {
			playlistFile.state = TaskState.CANCELLED;
		}
		if(playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			final String action = intent.getAction();
			if("com.welrevan.QuranAmharicMP3Translation.Radio160319.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is stored before any work, so isLoading is true for the whole request.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.FILENAME");
				// With no max-age extra, a file older than one day counts as stale.
				final long maxAgeMillis = intent.getLongExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				// A null or empty filename skips loading and reports ERROR_LOADING.
				if(filename != null && !"".equals(filename)) {
	    			Playlist playlist = loadPlaylist(filename, maxAgeMillis);
	    			// Cancellation is checked first and overrides whatever status loadPlaylist
	    			// set, FRESH included, so a cancelled load never replaces currentPlaylist.
	    			if(cancelled || (playlistFile != null && playlistFile.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
	    				setStatus(PlaylistStatus.CANCELLED_LOADING);
	    				broadcastError(filename, null);
	    			}
	    			else if(playlist != null) {
	    				if(playlist != null) {
	    					Intent i = new Intent();
	    		    		i.setAction("com.welrevan.QuranAmharicMP3Translation.Radio160319.PlaylistManager.broadcast.PLAYLIST_LOADED");
	    		    		i.addCategory(Intent.CATEGORY_DEFAULT);
	    					// The static playlist is replaced before the broadcast goes out, so a
	    					// receiver calling getCurrentPlaylist sees the new one.
	    					currentPlaylist = playlist;
	    		    		i.putExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.FILENAME", filename);
	    		    		sendBroadcast(i);
	    				}
	    			}
	    			else {
	    				Intent i = new Intent();
	    	    		i.setAction("com.welrevan.QuranAmharicMP3Translation.Radio160319.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	    	    		i.addCategory(Intent.CATEGORY_DEFAULT);
	    	    		// Tells receivers why nothing loaded, for example STALE or NOT_FOUND.
	    	    		i.putExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.STATUS", status.name());
	    	    		i.putExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.FILENAME", filename);
	    	    		sendBroadcast(i);
	    			}
				}
				else {
    				setStatus(PlaylistStatus.ERROR_LOADING);
    				broadcastError(filename, null);					
				}
			}
			else if("com.welrevan.QuranAmharicMP3Translation.Radio160319.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				if(playlist != null) {
					Playlist expandedPlaylist = null;
					final String playlistId = playlist.getId();
					// All four resource ids are read and their string arrays are passed to
					// appendTracks together, after the current playlist's tracks.
					final int filesResId = intent.getIntExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.FILENAME");
					// A null filename passes this test, because only the empty string is excluded;
					// savePlaylist then reports ERROR_SAVING.
					boolean saveAfter = (!"".equals(filename) && intent.getBooleanExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
		    		// A cancel that arrived before this point skips building; the error is
		    		// broadcast here and the later branches stay silent because cancelled is true.
		    		if(cancelled) {
		    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    			broadcastError(null, playlist.getId());
		    			playlistExpander = null;
		    		}
					else {
					    final Resources resources = getResources();
					    if(resources != null) {
							// The expander is published to the field before build so that a CANCEL
							// handled on the main thread can stop it mid-build.
							playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
							if(playlistExpander != null) {
								final String[] filesArray = resources.getStringArray(filesResId);
								final String[] titlesArray = resources.getStringArray(titlesResId);
								final String[] descriptionsArray = resources.getStringArray(descriptionsResId);
								final String[] trackTypesArray = resources.getStringArray(trackTypesResId);
								expandedPlaylist = playlistExpander
										.setTracks(playlist.getTracks())
										.setDescription(playlist.getDescription())
										.setImageUrl(playlist.getImageUrl())
										.setLink(playlist.getLink())
										.appendTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray)
										.build();
							}
					    }
					}
					// Checked after build, so a cancel during the build reports
					// CANCELLED_EXPANDING even if build returned a playlist.
					if(playlistExpander != null && playlistExpander.isCancelled()) {
	    				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    				broadcastError(null, playlistId);										
					}
					else if(expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
	    				if(expandedPlaylist != null) {
	    					Intent i = new Intent();
	    		    		i.setAction("com.welrevan.QuranAmharicMP3Translation.Radio160319.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	    		    		i.addCategory(Intent.CATEGORY_DEFAULT);
	    					currentPlaylist = expandedPlaylist;
	    		    		i.putExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
	    		    		sendBroadcast(i);
	    				}
	    				// Saving comes after the EXPANDED broadcast, so the status goes from
	    				// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
	    				if(saveAfter) {
	    					savePlaylist(expandedPlaylist, filename);
	    				}
	    			}
	    			else if(!cancelled) {
	    				setStatus(PlaylistStatus.ERROR_EXPANDING);
	    				broadcastError(null, playlistId);					
	    			}
				}
				else {
					// With no current playlist there is nothing to expand, so the error carries no
					// playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
	    	}
			else if("com.welrevan.QuranAmharicMP3Translation.Radio160319.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.FILENAME"));
	    	}
			else if("com.welrevan.QuranAmharicMP3Translation.Radio160319.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    if (intent != null) {
            final String action = intent.getAction();
            if("com.welrevan.QuranAmharicMP3Translation.Radio160319.PlaylistManager.action.CANCEL".equals(action)) {
            	// The flag covers a task not yet started; the two field cancels cover a running
            	// one. stopSelf then ends the service, and an IntentService drops intents still
            	// queued when it is destroyed.
            	cancelled = true;
            	if(playlistFile != null) {
            		playlistFile.state = TaskState.CANCELLED;
            	}
            	if(playlistExpander != null) {
            		playlistExpander.cancel();
            	}
            	stopSelf();
            }
	    }
	    // CANCEL is also passed to super, so it is queued too and later reaches onHandleIntent,
	    // where it does nothing.
	    return super.onStartCommand(intent, flags, startId);
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		// With a null playlist or a null or empty filename, nothing is written and ERROR_SAVING is
		// broadcast.
		if(playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistFile(playlist);
			if(playlistFile != null) {
				try {
					// SAVED is set only when save returns without throwing; any IOException turns
					// into ERROR_SAVING.
					playlistFile.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent i = new Intent();
					i.setAction("com.welrevan.QuranAmharicMP3Translation.Radio160319.PlaylistManager.broadcast.PLAYLIST_SAVED");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(i);
				} catch(IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	static PlaylistStatus readStatus(ContextWrapper activity) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Uses the same preferences name and STATUS key as setStatus; before any status is stored
		// the result is UNKNOWN.
		SharedPreferences sp = activity.getSharedPreferences("com.welrevan.QuranAmharicMP3Translation.Radio160319.PlaylistManager", MODE_PRIVATE);
		if(sp != null && sp.contains("STATUS")) {
			String statusName = sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusName);
		}
		return status;
	}
	
	/**
	 * Lets a caller supply the playlist that EXPAND and SAVE use without running a LOAD first.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sharedPrefs = getSharedPreferences("com.welrevan.QuranAmharicMP3Translation.Radio160319.PlaylistManager", MODE_PRIVATE);
		if(sharedPrefs != null) {
			SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
			if(sharedPrefsEditor != null) {
				sharedPrefsEditor.putString("STATUS", status.name());
				// commit writes synchronously, so the stored status is in place before the
				// broadcast that usually follows, and a receiver that reads it sees the new value.
				sharedPrefsEditor.commit();
			}
		}
	}
	
	/**
	 * STATUS comes from the current field, so callers call setStatus before this; the filename and
	 * playlist id extras are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
		i.setAction("com.welrevan.QuranAmharicMP3Translation.Radio160319.PlaylistManager.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.STATUS", status.name());
		if(filename != null) {
			i.putExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.FILENAME", filename);
		}
		if(playlistId != null) {
			i.putExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(i);
	}
}
