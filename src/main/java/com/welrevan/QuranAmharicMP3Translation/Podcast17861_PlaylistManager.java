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

/**
  * Manages loading, expanding, and saving playlists in a background thread.
  * 
  * Task status is made available in two forms:
  * 1) Broadcasts are sent when the task is completed or when it
  *    encounters an error or is cancelled.  These broadcasts contain data 
  *    extras unique to the particular type of status.  
  * 2) The task's current status is saved to SharedPreferences.
  */
public class Podcast17861_PlaylistManager extends IntentService {    
	/**
	 * Flag indicating whether the service has been cancelled by a CANCEL
	 * action.
	 */
	private volatile boolean cancelled;

	/** The status code indicating the current status of the service. */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/** 
	 * The data Model object that loads and saves a playlist file.  Volatile
	 * so that onStartCommand() and onDestroy() see a consistent view of it.
	 */
	private volatile PlaylistFile playlistStore;
	
	/** The object that expands a playlist's generic arrays.  Volatile so
	 * that onStartCommand() and onDestroy() see a consistent view of it.
	 */
	private volatile PlaylistExpander expander;
	
	/** cache of the current playlist. */
	private static Playlist currentPlaylist;

	
	/**
	 * Instantiates a PlaylistManager that loads, expands,
	 * or saves a playlist.
	 */	
	public Podcast17861_PlaylistManager() {
		// The name is used for the worker thread that runs onHandleIntent().
		super("Podcast17861_PlaylistManager");
    }
	
	static Playlist getCurrentPlaylist () {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
     * Tries to load a stored playlist and sets the status according to
     * its age.
     * 
     * @param playlistFileName The name of the playlist file.
     * @param maxAgeMillisecs  max stored file age in millisecs; a value of
     *                         0 or less disables the age check
     *
     * @return the loaded playlist, or null if the file could not be loaded,
     * the loading was cancelled or failed, or the file is stale.
     */
    private Playlist loadPlaylist(String playlistFileName, long maxAgeMillisecs) {
    	Playlist playlist = null;
    	
        // Each load replaces the file task. onStartCommand() and onDestroy() therefore act on the
        // task for the current command only.
        playlistStore = new PlaylistFile();

        // Status variables.
        long storeDate = 0L;
        long currentDate = 0L;
        long storedContentAge = 0L;

        // If the PlaylistFile was successfully instantiated:
        if (playlistStore != null) {
            // Loads the stored playlist.
            try {
                // Gets current date to compare with store date.
                currentDate = System.currentTimeMillis();

                // Loads the playlist and retrieves elapsed time since
                // creation.
                playlistStore.load(this, playlistFileName);
                // A store that failed without throwing gives ERROR_LOADING; a cancelled one sets
                // no status here, and the caller reports the cancel.
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    storeDate = playlistStore.timestamp;
                    // A negative age means the stored timestamp is later than the current clock.
                    // That is rejected as stale unless the check is disabled. For example, with
                    // maxAgeMillisecs 86400000 and a file written 90000000 ms ago, the age exceeds
                    // the limit and the result is STALE with a null playlist.
                    storedContentAge = currentDate - storeDate;
                    // If the stored playlist is fresh enough: 
                    if ((maxAgeMillisecs <= 0)
                            || ((storedContentAge >= 0)
                            && (storedContentAge <= maxAgeMillisecs))) {
                        // Gets the loaded playlist object.
                        playlist = playlistStore.toPlaylist(this);
                        // Sets the status to fresh.                       
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        // Sets the status to stale if checks failed.
                        setStatus(PlaylistStatus.STALE);
                    } // end else
                } else if (playlistStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                } // end if
            } catch (FileNotFoundException e) {
                // Sets the status to not found.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                // Sets the status to error if file I/O error occurred.
                setStatus(PlaylistStatus.ERROR_LOADING);
            } // end catch() block                
        } // endif 
        return playlist;
    }
    
    /**
     * Saves the user's current playlist object to internal storage.
     * 
     * @param playlist The user's current playlist object.
     * 
     * @param playlistFileName       The file name.            
     */
    private void savePlaylist(Playlist playlist, String playlistFileName) {
        if ((playlist != null) && (playlistFileName != null) &&
                !"".equals(playlistFileName)) {
            // Sets saving status.
            setStatus(PlaylistStatus.SAVING);

            // Creates a new playlist file containing the playlist.
            playlistStore = new PlaylistFile(playlist);
            if (playlistStore == null) {
                // Returns if creation failed.
                return;
            } // end if
            
            // Saves the playlist to the file.
            // Sends an error broadcast to the UI if the operation failed.
            try {
                playlistStore.save(this, playlistFileName);
                // Sets saved status.
                setStatus(PlaylistStatus.SAVED);

                // Sends a broadcast with information needed by the UI Handler.
                // The intent name is for internal use only.
                Intent returnIntent = new Intent();
                returnIntent.setAction(
                        "com.welrevan.QuranAmharicMP3Translation.Podcast17861.PlaylistManager.broadcast.PLAYLIST_SAVED");
                // Receivers must match both this action and CATEGORY_DEFAULT.
                returnIntent.addCategory(Intent.CATEGORY_DEFAULT);
                returnIntent.putExtra(
                        "com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.FILENAME",
                        playlistFileName);
                // Broadcasts the returnIntent.
                sendBroadcast(returnIntent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            } // end catch()
        }
        // Reached if the arguments are invalid or saving failed.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(playlistFileName, null);
    }
    
    /**
     * Updates the current task status stored in SharedPreferences.
     * 
     * @param status
     */
    private void setStatus(PlaylistStatus status) {
        SharedPreferences mUserDataStore = null;        
        
        // The volatile field is read by onDestroy() and broadcastError(). The stored copy is what
        // the static is...() queries see from other components.
        this.status = status;
        
        // Stores the status in the shared preferences so that it can be
        // read by other components.
        mUserDataStore = getSharedPreferences(
                "com.welrevan.QuranAmharicMP3Translation.Podcast17861.PlaylistManager",
                Context.MODE_PRIVATE);
        if (mUserDataStore != null) {
            SharedPreferences.Editor editor = mUserDataStore.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit() writes synchronously. Every caller sets the status before sending its
                // broadcast, so a receiver reading readStoredStatus() sees the final status.
                editor.commit();
            } // end if
        } // end if        
    }

    /**
     * Sends a broadcast when an error occurs.
     * @param fileName
     * @param playlistId
     */
    private void broadcastError(String fileName, String playlistId) {

        // Sends a broadcast with information needed by the UI Handler.
        // The intent name is for internal use only.
        Intent returnIntent = new Intent();
        returnIntent.setAction(
                "com.welrevan.QuranAmharicMP3Translation.Podcast17861.PlaylistManager.broadcast.ERROR");
        returnIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status sent is the volatile field, so callers must call setStatus() before this
        // method.
        returnIntent.putExtra(
                "com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.STATUS",
                        status.name());
        // The file name and playlist id extras are optional. Receivers must handle either being
        // absent.
        if (fileName != null) {
            returnIntent.putExtra(
                    "com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.FILENAME",
                            fileName);
        }
        if (playlistId != null) {
            returnIntent.putExtra(
                    "com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.PLAYLIST_ID",
                            playlistId);
        }
        // Broadcasts the returnIntent.
        sendBroadcast(returnIntent);

    }
    
    /**
     * Tests whether a background expansion process is already running in a
     * separate thread.
     * 
     * @return true if expansion is running (otherwise, false)
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStoredStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Tests whether a background loading or expansion process is already 
     * running in a separate thread.
     * 
     * @return true if loading or expansion is running (otherwise, false)
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus fileStatus = readStoredStatus(contextWrapper);
        return (fileStatus == PlaylistStatus.LOADING)
                || (fileStatus == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Tests whether a background saving or expansion process is already running 
     * in a separate thread.
     * 
     * @return true if saving or expansion is running (otherwise, false)
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus fileStatus = readStoredStatus(contextWrapper);
        return (fileStatus == PlaylistStatus.SAVING)
                || (fileStatus == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Returns the result of reading the current status of the background
     * task from SharedPreferences.
     * 
     * @return the status of the background task
     */
    static PlaylistStatus readStoredStatus(ContextWrapper contextWrapper) {
        SharedPreferences mUserDataStore = null;
        // When no status has ever been stored, callers get UNKNOWN, which none of the is...()
        // queries treat as busy.
        PlaylistStatus fileStatus = PlaylistStatus.UNKNOWN;     
        
        // Opens the shared preferences in which the status is stored.
        mUserDataStore = contextWrapper.getSharedPreferences(
                "com.welrevan.QuranAmharicMP3Translation.Podcast17861.PlaylistManager",
                Context.MODE_PRIVATE);
        if ((mUserDataStore != null) && 
                mUserDataStore.contains("STATUS")) {
            // Retrieves the current status of the background task.
            fileStatus = 
                    PlaylistStatus.valueOf(mUserDataStore.getString(
                            "STATUS",
                            PlaylistStatus.UNKNOWN.name()));
        } // end if
        return fileStatus;
    }

    /**
     * Called once only when the IntentService is first created.
     */
	@Override
	public void onCreate() {
		super.onCreate();
	}
	/**
     * Called by the OS when the service is
     * destroyed normally or by failure.
     */
    @Override
    public void onDestroy() {
        // Unless saving, cancels a running playlist file task, and cancels
        // a running expansion.
    	if ((status != PlaylistStatus.SAVING)
                && (playlistStore != null) && 
                (playlistStore.isRunning() || playlistStore.isPending())) {
            playlistStore.state = TaskState.CANCELLED;
        } // endif
    	if ((expander != null) && 
    	        (expander.isRunning() || expander.isPending())) {
    	    // The expander is cancelled whatever the status, since an expansion can still be
    	    // running when the service is destroyed.
    	    expander.cancel();
    	} // end if
        
    	super.onDestroy();
    }

    /**
	 * Processes a single command.  Commands are handled one at a time by 
	 * onHandleIntent().
	 * 
	 * @param intent   The command requested by a client.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
	    if (intent != null) {
    	    final String action = intent.getAction();
    	    
    	    if ("com.welrevan.QuranAmharicMP3Translation.Podcast17861.PlaylistManager.action.LOAD".equals(action)) {
    	        setStatus(PlaylistStatus.LOADING);

    	        // Gets the data passed in the intent.
                final String fileName = 
                        intent.getStringExtra(
                                "com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.FILENAME");
                // 86400000 ms is 24 hours. A caller-supplied value of 0 or less turns off the age
                // check in loadPlaylist().
                final long maxAgeValue = 
                         intent.getLongExtra(
                                "com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.MAX_AGE_MILLISECS", 
                                DateUtils.DAY_IN_MILLIS);
                
                // A missing or empty file name is rejected before any storage access. The error
                // broadcast then carries no FILENAME extra when the name was null.
                if ((fileName == null) || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {

                    // The returned playlist is null for several reasons: stale, missing, an I/O
                    // error, or a cancelled or failed load. The broadcast below tells them apart
                    // only by the status that loadPlaylist() left behind.
                    Playlist newPlaylist = loadPlaylist(fileName, maxAgeValue);
                    
                    // Cancellation is checked from three sources: the CANCEL flag, the file task
                    // and the expander. This lets a CANCEL that arrived during loading suppress
                    // the result broadcast.
                    if (!cancelled && 
                            ((playlistStore == null) || (!playlistStore.isCancelled())) &&
                            ((expander == null) || (!expander.isCancelled()))) {
                        // Sends the result broadcast if loading was not
                        // cancelled.
                        if (newPlaylist != null) {
                            if (newPlaylist != null) {
                                // Caches the loaded playlist and sends a
                                // broadcast with information needed by the
                                // UI Handler.  The action name is for
                                // internal use only.
                                Intent returnIntent = new Intent();
                                returnIntent.setAction(
                                        "com.welrevan.QuranAmharicMP3Translation.Podcast17861.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                returnIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static cache is updated before the broadcast, so a receiver
                                // calling getCurrentPlaylist() sees the new playlist. It is
                                // updated only when loading succeeded and was not cancelled.
                                currentPlaylist = newPlaylist;
                                returnIntent.putExtra(
                                        "com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.FILENAME",
                                        fileName);
                                // Broadcasts the returnIntent.
                                sendBroadcast(returnIntent);
                            }
                        } else {
                            // Sends a broadcast with the status if the file
                            // could not be loaded.  The action name is for
                            // internal use only.
                            Intent returnIntent = new Intent();
                            returnIntent.setAction(
                                    "com.welrevan.QuranAmharicMP3Translation.Podcast17861.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            returnIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status extra tells STALE, NOT_FOUND and ERROR_LOADING apart.
                            returnIntent.putExtra(
                                    "com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.STATUS", status.name());
                            returnIntent.putExtra(
                                    "com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.FILENAME", fileName);
                            // Broadcasts the returnIntent.
                            sendBroadcast(returnIntent);
                        } // endif
                    
                    } else {
                        // Sets the status to cancelled.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } /* endif */
                } // end if
    	    } else if ("com.welrevan.QuranAmharicMP3Translation.Podcast17861.PlaylistManager.action.EXPAND".equals(action)) {
    	        setStatus(PlaylistStatus.EXPANDING);

    	        Playlist newPlaylist = null;
    	        // Gets the stored playlist object.
    	        newPlaylist = currentPlaylist;
    	        
    	        String playlistId = "";
    	        String fileName = "";
    	        String[] filesPlaceholder = new String[0];
    	        String[] titlesPlaceholder = new String[0]; 
    	        String[] descriptionsPlaceholder = new String[0]; 
    	        String[] trackTypesPlaceholder = new String[0];
    	        boolean saveAfterExpanding = false;
               
    	        if (newPlaylist != null) {
        	        // The id is captured before expansion. Error broadcasts below can then still
        	        // carry it after newPlaylist has been set to null.
        	        playlistId = newPlaylist.getId();
        	            	        
        	        // Gets the data passed in the intent.
        	        int filesResId = 
        	                intent.getIntExtra(
        	                        "com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.FILES_RES_ID", 0);
        	        int titlesResId = 
        	                 intent.getIntExtra(
        	                        "com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.TITLES_RES_ID", 0);
        	        int descriptionsResId = 
        	                 intent.getIntExtra(
        	                        "com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        	        int trackTypesResId = 
        	                 intent.getIntExtra(
        	                        "com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        	        fileName = intent.getStringExtra(
        	                        "com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.FILENAME");
        	        // A missing FILENAME extra still passes the empty-string test, because
        	        // "".equals(null) is false. With the flag set, savePlaylist() then rejects the
        	        // null name and reports ERROR_SAVING.
        	        saveAfterExpanding = (!"".equals(fileName)) && 
        	                intent.getBooleanExtra(
        	                        "com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
        	        
        	        // This check is made before any resources are read. A cancelled instance never
        	        // builds an expander.
        	        if (cancelled) {
        	            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, newPlaylist.getId());
                        newPlaylist = null;
                        expander = null;
                    } else if (newPlaylist != null) {

                        Resources res = getResources();
                        if (res != null) {
                            expander = 
                                  new PlaylistExpander(
                                          newPlaylist.getId(), 
                                          newPlaylist.getTitle());
                            if (expander != null) {
                                filesPlaceholder =
                                        res.getStringArray(filesResId);
                                titlesPlaceholder =
                                        res.getStringArray(titlesResId);
                                descriptionsPlaceholder =
                                       res.getStringArray(descriptionsResId);
                                trackTypesPlaceholder =
                                        res.getStringArray(trackTypesResId);
                                newPlaylist = expander.setDescription(newPlaylist.getDescription())
                                		.setTracks(newPlaylist.getTracks())
                                        .setLink(newPlaylist.getLink())
                                        .setImageUrl(newPlaylist.getImageUrl())
                                        .appendTracks(filesPlaceholder,
                                           titlesPlaceholder,
                                           descriptionsPlaceholder,
                                           trackTypesPlaceholder)
                                        .build();
                            } else {
                                newPlaylist = null;
                            }
                        } else {
                            // Without resources the playlist cannot be
                            // expanded.
                            newPlaylist = null;
                        } // end if

                     } // end if()

                     // Reports cancellation, success or failure of the
                     // expansion.
                     if (expander != null && expander.isCancelled()) {
                         setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                         broadcastError(null, playlistId);
                     } else if (!cancelled || newPlaylist != null) {
                         if (newPlaylist != null) {
                             // Sets the current status.
                             setStatus(PlaylistStatus.EXPANDED);
                             
                             if (newPlaylist != null) {
                                 // Caches the expanded playlist and sends a
                                 // broadcast with information needed by the
                                 // UI Handler.  The action name is for
                                 // internal use only.
                                 Intent returnIntent = new Intent();
                                 returnIntent.setAction(
                                         "com.welrevan.QuranAmharicMP3Translation.Podcast17861.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                 returnIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                 // The cache is replaced before broadcasting, as in LOAD. A later
                                 // SAVE command therefore writes the expanded playlist.
                                 currentPlaylist = newPlaylist;
                                 returnIntent.putExtra(
                                         "com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.PLAYLIST_ID",
                                         newPlaylist.getId());
                                 // Broadcasts the returnIntent.
                                 sendBroadcast(returnIntent);
                                 	
                             }
                             
                             // Saving comes after EXPANDED has been stored and broadcast.
                             // savePlaylist() then moves the stored status on to SAVING and SAVED
                             // or ERROR_SAVING.
                             if (saveAfterExpanding) {
                                 savePlaylist(newPlaylist, fileName);
                             }
                             
                        } else {
                             setStatus(PlaylistStatus.ERROR_EXPANDING);
                             broadcastError(null, playlistId);
                        } // end if              
                     } // end if
        	            	            	        
        	    } else {
        	        // Reached when no playlist has been cached by a LOAD or EXPAND. The error
        	        // broadcast then carries neither a file name nor an id.
        	        setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
        	    }
            } else if ("com.welrevan.QuranAmharicMP3Translation.Podcast17861.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // Gets the data passed in the intent.
                // Gets the stored playlist object.
                Playlist newPlaylist = currentPlaylist;

                final String fileName = 
                        intent.getStringExtra(
                                "com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.FILENAME");

                savePlaylist(newPlaylist, fileName);
            } else if ("com.welrevan.QuranAmharicMP3Translation.Podcast17861.PlaylistManager.action.CANCEL".equals(action)) {
    	        // Cancellation is handled in onStartCommand().
            } /* endif */
        } /* endif */
	}
	
	/**
	 * CANCEL is handled here because this method runs on the main thread as each intent arrives,
	 * while onHandleIntent() works through queued commands one at a time on the worker thread. A
	 * cancel handled there would wait behind the task it is meant to stop.
	 */
	@Override
    public int onStartCommand (Intent intent, int flags, int startId) {
		// When background task is cancelled, also cancels the stored tasks
	    if ((intent != null) && 
	    		"com.welrevan.QuranAmharicMP3Translation.Podcast17861.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            // Nothing in this class resets this flag. Once set, it stays true for this service
            // instance, and any later LOAD or EXPAND handled by the same instance reports
            // cancellation instead of running.
            cancelled = true;
            if (playlistStore != null) {
                playlistStore.state = TaskState.CANCELLED;
            } /* endif */
            if (expander != null) {
                expander.cancel();
            } /* endif */
            stopSelf();
        } /* endif */
        // The CANCEL intent is still passed on and later reaches onHandleIntent(), which ignores
        // it.
        return super.onStartCommand(intent, flags, startId);
	}
	
}
