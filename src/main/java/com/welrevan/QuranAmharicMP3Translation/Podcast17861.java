/*
 * Drives the list screen for one podcast. Depending on resource data and the manager's state,
 * onCreate either asks the playlist manager to load a saved playlist or builds one from resource
 * arrays. Results arrive through PlaylistManagerReceiver, which installs the playlist, syncs it
 * with AudioService and refreshes the PlaylistListAdapter. Buttons, context menu and options menu
 * turn user choices into intents or direct calls on AudioService, AudioCacheService and
 * SetRingtoneService, always with player type 2. The track info dialog is a chain: the context
 * menu sets trackInfoItem and shows a progress dialog, onPrepareDialog starts a metadata task, and
 * its callback reaches fetchTrackInfo, which posts the final display. List position and repeat
 * mode are kept in SharedPreferences between runs.
 */
package com.welrevan.QuranAmharicMP3Translation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * List screen for one podcast playlist. While started it binds AudioService and AudioCacheService
 * and registers four broadcast receivers; onStop undoes all of it. Playlists go to
 * Podcast17861_PlaylistManager and to the episode screen through the static
 * Podcast17861_PlaylistManager.setCurrentPlaylist, because the intents carry only resource IDs and
 * indexes.
 */
public class Podcast17861 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Gates the two download entries in onCreateContextMenu; the other entries do not depend on
	 * it.
	 */
	private static boolean showDownloadMenus = true;

	/**
	 * Dialog IDs passed to showDialog and handled in onCreateDialog and onPrepareDialog.
	 */
	static final int DIALOG_ABOUT = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Shared preferences file where setRepeatMode stores the repeat mode under PREFS_REPEAT_MODE.
	 * The list position goes to the activity's own getPreferences file instead.
	 */
	static final String PREFS = "com.welrevan.QuranAmharicMP3Translation.SoundBoardActivity";
	static final String PREFS_REPEAT_MODE = "REPEAT_MODE";

	/**
	 * Same file name for load, save and expand requests, so all three refer to one stored
	 * playlist.
	 */
	private static final String PLAYLIST_FILENAME = "Podcast17861_playlist.json";

	/**
	 * Supplies the action bar title set in onCreate.
	 */
	private static ActionBarHelper2 titleHelper = new ActionBarHelper2();

	// The ID of the desired theme for this activity. If this is -1, it means use the theme ID returned by ActionBarHelper.getThemeId().
	int themeId = -1;

	PlaylistListener playlistListener;
	/**
	 * Null whenever the service is not connected, and cleared in onDestroy, so callers test it
	 * before use.
	 */
	AudioService audioService;
	/**
	 * Together with cacheServiceBinding, this lets onStart bind the cache service only when
	 * neither flag is set, and lets onStop unbind when either is set.
	 */
	boolean cacheServiceBound;

	AudioCacheService cacheService;
	private boolean cacheServiceBinding;
	/**
	 * Each receiver field is non-null exactly while its receiver is registered. onStart creates
	 * and registers it, and onStop unregisters it and sets it to null, so a second onStart cannot
	 * register it twice.
	 */
	private Podcast17861$AudioCacheServiceReceiver cacheServiceReceiver;

	private Podcast17861$AudioServiceReceiver audioServiceReceiver;
	private Podcast17861$SetRingtoneReceiver ringtoneReceiver;
	private Podcast17861$PlaylistManagerReceiver playlistReceiver;

	private PlayMode playMode = PlayMode.STREAM;

	/**
	 * One toast reused by setRepeatMode, so repeated toggles replace the shown text instead of
	 * queuing new toasts.
	 */
	private Toast toast = null;

	// Service binding state.
	boolean serviceBound = false;
	/**
	 * Set as soon as bindService is called, before the connection arrives, so bindAudioService and
	 * playTrack do not bind a second time. onStop clears both flags after unbinding.
	 */
	private boolean bindRequested = false;

	// Context menu states.
	private boolean allowRingtoneMenu = false;
	/**
	 * These flags gate the ringtone, notification and alarm handlers in onContextItemSelected.
	 */
	private boolean allowNotificationMenu = false;
	private boolean allowAlarmMenu = false;
	private boolean allowShareMenu = true;

	// Options menu states.
	private boolean showShareAction = false;

	boolean pendingRefresh = false;

	/**
	 * Created on the thread that builds the activity and used to post dialog updates back to it.
	 */
	private final Handler handler = new Handler();
	private int rotation = -1;

	/**
	 * The same connection objects must be passed to both bindService and unbindService for
	 * unbinding to match the bind.
	 */
	private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection(this);
	private ProgressTicker progressTicker = new ProgressTicker(new PlayerCallback(this));
	Runnable pendingRunnable = new PendingRunnable(this);

	// View state.
	private View trackInfoView;
	/**
	 * The item whose info is being fetched. Non-null means a lookup is pending; it is saved as
	 * GettingTrackInfo so a recreated activity reopens the dialog.
	 */
	AudioItem trackInfoItem;
	/**
	 * Cancelled in onDestroy.
	 */
	LoadTask metadataTask;
	/**
	 * Compared with a live stream URI in hasNewHtml and saved across recreation. Being volatile, a
	 * write from any thread is seen by the next read.
	 */
	volatile String lastBad7Html;
	/**
	 * The track info strings are filled by setTrackInfo, rendered in onPrepareDialog, and saved
	 * and restored with the instance state. A null or empty value hides its section.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Added to adapter positions to turn them into playlist indexes in the click and context menu
	 * handlers.
	 */
	private int listOffset;
	/**
	 * List view state carried from onRestoreInstanceState to onResume and applied once.
	 */
	private Parcelable listState;
	boolean showingTrackInfo;
	/**
	 * Cancelled and cleared in onStop.
	 */
	TrackInfoLoader cacheLoadTask;

	// Context menu group IDs.
	private static final int GROUP_SET_RINGTONE = 1;
	private static final int GROUP_SET_NOTIFICATION = 2;
	private static final int GROUP_SET_ALARM = 3;
	private static final int GROUP_SHARE = 4;
	private static final int GROUP_SHOW_TRACK_INFO = 6;
	private static final int GROUP_DOWNLOAD = 11;
	private static final int GROUP_DOWNLOAD_NO_AUTOPLAY = 12;
	private static final int GROUP_STOP_DOWNLOAD = 13;
	private static final int GROUP_STREAM = 14;
	private static final int GROUP_DOWNLOAD_PLAY = 15;
	private static final int GROUP_PAUSE_STREAM = 16;
	private static final int GROUP_STOP_STREAM = 17;
	private static final int GROUP_RESET_TRACK_POSITION = 18;
	private static final int GROUP_DELETE = 19;

	// Playlist members.
	Playlist playlist;
	/**
	 * Decides in onCreate whether to load or build the playlist, and in onStop and onRestart
	 * whether to save, reload or expand it.
	 */
	private boolean playlistIsExpandable;
	/**
	 * One-shot request consumed by updateListAdapter; onCreate sets it to false.
	 */
	boolean needsAutoPlay;

	private TextView trackTitleView;
	private ImageView backgroundImage;
	/**
	 * Cleared in onStop; receivers check it for null.
	 */
	SeekBar seekBar;
	/**
	 * Found lazily by setCurrentTimeText.
	 */
	TextView timeCurrentView;
	/**
	 * Kept so it survives recreation and is shown again in onCreate.
	 */
	private String statusText;

	/**
	 * Set only while the refresh action exists in the options menu. The spinner helpers use it if
	 * present and otherwise leave a pending flag.
	 */
	private MenuItem refreshMenuItem;
	private boolean needRefreshAction;
	/**
	 * Remembers a spinner request made before the options menu existed; onCreateOptionsMenu
	 * applies it.
	 */
	private boolean refreshProgressPending;

	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingInstance;

	// Fixed switches read by the broadcast receivers.
	static boolean hasPlayerControls() {
		return false;
	}

	static boolean showsNowPlayingText() {
		return false;
	}

	static boolean keepsServiceRunning() {
		// This true value is what AudioCacheServiceReceiver passes to setAutoAdvance before
		// autoplaying a download.
		return true;
	}

	static RepeatMode getRepeatMode() {
		// Applied to every playlist that PlaylistManagerReceiver installs.
		return RepeatMode.OFF;
	}

	static boolean autoPlaysOnLoad() {
		return false;
	}

	/**
	 * Builds the "listening to" text for one item. For a non-empty title, any album, artist and
	 * formatted year follow in parentheses, then a space and the URI. Title "T", album "A" and
	 * artist "B" give "T (A, B) uri". With no title only the URI is used, and an empty or null URI
	 * leaves an empty string. A null item also yields an empty string. The result is always
	 * wrapped in R.string.listening_to.
	 */
	private String buildItemTitle(AudioItem audioItem) {
		String itemTitle = "";
		if (audioItem != null) {
			itemTitle = audioItem.getTitle();
			if (itemTitle != null && itemTitle.length() > 0) {
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasAlbum || hasArtist || hasYear) {
					itemTitle += " (";
					if (hasAlbum) {
						itemTitle += album;
						if (hasArtist) {
							itemTitle += ", " + artist;
						}
						if (hasYear) {
							// The year string goes through DateParser.parse and is shown as an
							// abbreviated date, not as raw text.
							itemTitle += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasArtist) {
						itemTitle += artist;
						if (hasYear) {
							itemTitle += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasYear) {
						itemTitle += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
					}
					itemTitle += ")";
				}
				if (itemTitle.length() > 0) {
					itemTitle += " ";
				}
				itemTitle += audioItem.getUri();
			} else {
				itemTitle = audioItem.getUri();
				if (itemTitle == null || itemTitle.length() <= 0) {
					itemTitle = "";
				} else {
					itemTitle = audioItem.getUri();
				}
			}
		}
		return getString(R.string.listening_to, itemTitle);
	}

	/**
	 * Checks, in order: external storage is mounted, a playlist exists, the index is valid, and
	 * the item is not a live stream. A phone ringtone also needs telephony; a null
	 * TelephonyManager counts as having it. Notification and alarm sounds skip that check. Each
	 * failure shows a toast. On success, SetRingtoneService gets the item, the playlist folder and
	 * the type, and reports back by broadcast.
	 */
	private void setRingtone(int listIndex, int ringtoneType) {
		String storageState = android.os.Environment.getExternalStorageState();
		if (android.os.Environment.MEDIA_MOUNTED.equals(storageState)) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(listIndex)) {
					audioItem = playlist.getItem(listIndex);
				}
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						TelephonyManager phoneManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						boolean gotTelephony = false;
						if (phoneManager == null || phoneManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
							gotTelephony = true;
						}

						if (gotTelephony || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
							setRingtoneIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.SetRingtoneService.AUDIO_ITEM", audioItem);
							setRingtoneIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							setRingtoneIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(setRingtoneIntent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// getRingtoneTypeName throws for types other than ringtone, notification and alarm, so
			// an invalid type fails here or in the live stream message.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the stored playlist if it is not older than the given age.
	 * The answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; an age of 0 comes from
	 * onCreate when a track info dialog is being restored.
	 */
	private void loadPlaylist(long maxPlaylistAgeInMilliseconds) {
		Intent loadIntent = new Intent("com.welrevan.QuranAmharicMP3Translation.Podcast17861.PlaylistManager.action.LOAD", null, this, Podcast17861_PlaylistManager.class);
		loadIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		loadIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.MAX_AGE_MILLISECS", maxPlaylistAgeInMilliseconds);
		startService(loadIntent);
	}

	/**
	 * Creates the adapter on the first call and otherwise updates it with the current playlist,
	 * passing the cache service only when bound. It then restores the scroll position stored by
	 * saveListPosition. Nothing happens when listView is null.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistListAdapter(this, playlist, cacheService, R.layout.podcast_list_row_podcast17861));
			} else {
				PlaylistListAdapter adapter = (PlaylistListAdapter)getListAdapter();
				if (adapter != null) {
					adapter.updatePlaylist(playlist);
					if (cacheService != null) {
						adapter.setCacheService(cacheService);
					}
				}
			}
			SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
			if (settings != null) {
				int listIndex = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				// Defaults of 0 and 0 scroll to the top of the list on a first run.
				getListView().setSelectionFromTop(listIndex, top);
			}
			if (needsAutoPlay && playlist != null && audioService != null) {
				boolean isOurPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// A pending autoplay starts track 0 only when the service is stopped, or paused on
				// a different playlist; playback of this playlist is never restarted. The flag is
				// cleared either way.
				if (audioService.isStopped() || (audioService.isPaused() && !isOurPlaylist)) {
					playTrack(0);
				}
				needsAutoPlay = false;
			}
		}
	}

	/**
	 * Clearing metadataTask and trackInfoItem marks the lookup as finished, so onSaveInstanceState
	 * no longer saves a pending item. The dialog switch itself is posted to the handler.
	 */
	void fetchTrackInfo(final AudioItem audioItem, final ShoutcastInfo shoutcastInfo) {
		metadataTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new ShowTrackInfoRunnable(this, audioItem, shoutcastInfo));
		}
	}

	/**
	 * audioItem must be non-null. Live stream info is used only when it is not the object returned
	 * by ShoutcastInfo.empty(); the stream's song title then goes two line breaks below the item
	 * title, followed by a status, listener and bitrate summary. A non-zero status reads as
	 * online.
	 */
	void setTrackInfo(AudioItem audioItem, ShoutcastInfo shoutcastInfo) {
		if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (shoutcastInfo.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + shoutcastInfo.getSongTitle();
			} else {
				trackInfoTitle = audioItem.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(shoutcastInfo.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(shoutcastInfo.getCurrentListeners()), Integer.valueOf(shoutcastInfo.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(shoutcastInfo.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(shoutcastInfo.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(shoutcastInfo.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared, so onPrepareDialog hides those sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty, and a file exists at the
	 * path the cache service gives for it.
	 */
	boolean isDownloaded(String uri) {
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Applies the mode to the service and the playlist when present, then stores its enum name
	 * with commit, which writes synchronously. A null or empty message, as sent by the options
	 * menu, shows no toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, final String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		SharedPreferences settings = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PREFS_REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			if (message != null && message.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
		}
	}

	/**
	 * False for a null URI or for the one stored in lastBad7Html; the dialog then shows empty
	 * stream info instead of starting a URL lookup.
	 */
	boolean hasNewHtml(String uri) {
		return (uri != null && !uri.equals(lastBad7Html));
	}

	/**
	 * Marks the track as current, hands the playlist to the service with auto-advance on, and
	 * starts it at this index. The item comes from the list adapter, so the adapter must already
	 * be set.
	 */
	void playTrack(int listIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(listIndex);
		}

		AudioItem audioItem = (AudioItem)getListAdapter().getItem(listIndex);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.setPlayerType(2);
			audioService.setAutoAdvance(true);
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.TRACK_INDEX", listIndex);
			if (cacheService != null) {
				// A stored progress of 0 or more is sent as the seek target, so a partly heard
				// track resumes where it stopped.
				int seekTo = cacheService.getProgress(audioItem.getUri());
				if (seekTo >= 0) {
					playIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.SEEK_TO", seekTo);
				}
			}
			startService(playIntent);
			// Dropping the cached view makes the next showStatusText look up the title view again.
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Makes the service use this playlist while keeping its current track. If the service holds a
	 * different playlist, the method returns without handing this one over, so another screen's
	 * playback is left alone.
	 */
	void updateAudioService(Playlist playlist) {
		if (audioService != null && playlist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.validateState();
				if (!servicePlaylist.isIdentical(this.playlist)) {
					if (!servicePlaylist.isSamePlaylist(playlist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service's own index is kept only when its item still matches the
					// service's current item. Otherwise the item is searched in the new playlist,
					// first as an item and then by URI. For example, a track at index 3 in the old
					// copy that sits at index 5 in the new one makes 5 current.
					if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem serviceAudioItem = audioService.getCurrentItem();
						if (serviceAudioItem != null) {
							index = playlist.indexOf(serviceAudioItem);
							if (index == -1) {
								index = playlist.indexOfUri(serviceAudioItem.getUri());
							}
						} else {
							index = -1;
						}
					}

					// An index of -1, from a failed search, leaves the playlist's current index
					// unchanged.
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				playlist.setPlayerState(audioService.getPlayerState());
			}

			audioService.setPlaylist(playlist);
			audioService.setPlayerType(2);
		}
	}

	/**
	 * Stores the text for saving, and finds the title view lazily because playTrack and onStop
	 * drop the cached view.
	 */
	void showStatusText(String statusText) {
		this.statusText = statusText;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(statusText);
		}
	}

	/**
	 * Maps RingtoneManager types to display names for the toast messages, and throws for any other
	 * value.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String ringtoneTypeName = "";
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneTypeName = getString(R.string.ringtone);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneTypeName = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			ringtoneTypeName = getString(R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneTypeName;
	}

	/**
	 * Builds an empty playlist shell with the path, modes and detail activity, publishes it
	 * through the manager, and asks the manager to fill it from the resource arrays and save it.
	 * The spinner runs until PlaylistManagerReceiver hears PLAYLIST_EXPANDED or ERROR.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.welrevan.QuranAmharicMP3Translation.Podcast17861.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast17861_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist playlist = expander.setPath("Podcast17861/podcast_playlist_560261_495624_17861").setExpandMode(ExpandMode.MANUAL).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.welrevan.QuranAmharicMP3Translation.Podcast17861_Episode").build();

		if (playlist != null) {
			// The shell must be published before the intent is started, because the intent carries
			// only resource IDs.
			Podcast17861_PlaylistManager.setCurrentPlaylist(playlist);
			expandIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast17861_track_files);
			expandIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast17861_track_titles);
			expandIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast17861_track_descriptions);
			expandIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast17861_track_types);
			expandIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			expandIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// If the build fails, the list is refreshed with whatever playlist the screen already
			// has.
			updateListAdapter(getListView());
		}
	}

	/**
	 * Supplies the shuffle mode used when playlists are built here and when
	 * PlaylistManagerReceiver installs a playlist.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getShuffleMode();
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Stores the first visible row and the pixel offset of its top, which updateListAdapter passes
	 * back to setSelectionFromTop. An empty list has no child view, so the offset becomes 0. The
	 * player state and current track are added only when a playlist exists.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View firstView = getListView().getChildAt(0);
		int top = firstView == null ? 0 : firstView.getTop();
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service's playlist is the same as this one; the receivers and the prev
	 * and next buttons rely on it.
	 */
	final boolean isPlayingThisPlaylist() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Picks share text in order. While the service is not stopped, the now-playing text, unless
	 * empty or the no-track string, is followed by the current item's URI. Otherwise the current
	 * playlist item's title is used. If nothing came out, the app title is used. The result is a
	 * plain text ACTION_SEND intent.
	 */
	private Intent buildShareIntent() {
		String textToShare = "";

		if (audioService != null && !audioService.isStopped()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				textToShare = getString(R.string.listening_to, trackTitle);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				if (textToShare.length() > 0) {
					textToShare += " ";
				}
				textToShare += audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			textToShare = buildItemTitle(playlist.getCurrentItem());
		}

		if (textToShare.length() == 0) {
			textToShare = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare);

		return shareIntent;
	}

	/**
	 * Finds the view lazily, so time updates before the layout contains it are dropped.
	 */
	void setCurrentTimeText(String timeText) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
	}

	/**
	 * Without the menu item the request is only recorded; onCreateOptionsMenu shows the spinner
	 * later.
	 */
	private void showRefreshProgress() {
		// Start the refresh meter incrementing.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		} else {
			refreshProgressPending = true;
		}
	}

	/**
	 * Always clears the pending flag, so a spinner requested before the menu existed will not
	 * appear afterwards.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshProgressPending = false;
	}

	/**
	 * The task is cancelled in onStop.
	 */
	void startCacheLoad() {
		cacheLoadTask = new TrackInfoLoader(this);
		if (cacheLoadTask != null) {
			cacheLoadTask.execute(new Void[0]);
		}
	}

	/**
	 * The playlist is published through the manager before the service starts, because the save
	 * intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.welrevan.QuranAmharicMP3Translation.Podcast17861.PlaylistManager.action.SAVE", null, this, Podcast17861_PlaylistManager.class);
		saveIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Podcast17861_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * Binds with the START action and player type 2. It does nothing while a bind is done or
	 * pending, so it can be called from onStart and from the cache receiver without doubling the
	 * bind.
	 */
	final void bindAudioService() {
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent bindIntent = new Intent("com.welrevan.QuranAmharicMP3Translation.audio.action.START", null, this, AudioService.class);
			bindIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.PLAYER_TYPE", 2);
			bindService(bindIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The lifecycle helper runs before the default back handling finishes the activity.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the player buttons. Play uses the playlist's current index, or 0 without a playlist.
	 * Prev and next go to the service only while it plays this playlist; otherwise they move the
	 * playlist's own cursor and redraw the list. The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS,
	 * then back to OFF, with a toast for each.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			final int viewId = view.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.setPlayerType(2);
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					playIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.PLAYER_TYPE", 2);
					startService(playIntent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (viewId == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent nextIntent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
					startService(nextIntent);
				} else if (playlist != null) {
					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				ShuffleMode shuffleMode = getShuffleMode();
				String toastMessage = "";
				if (shuffleMode == ShuffleMode.SEQUENTIAL) {
					shuffleMode = ShuffleMode.SHUFFLE;
					toastMessage = getString(R.string.audio_shuffle_is_on);
				} else {
					shuffleMode = ShuffleMode.SEQUENTIAL;
					toastMessage = getString(R.string.audio_shuffle_is_off);
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		Intent intent = null;
		int itemId = item.getItemId();
		// An ID of -1 is not one of the adapter positions this screen uses, so it is passed on to
		// the default handling.
		if (itemId == -1) {
			return super.onContextItemSelected(item);
		}
		// Item IDs hold adapter positions, so listOffset is added back to get the playlist index.
		final int listIndex = itemId + listOffset;
		switch (item.getGroupId()) {
		case GROUP_SET_RINGTONE:
			if (allowRingtoneMenu) {
				setRingtone(listIndex, RingtoneManager.TYPE_RINGTONE);
			}
			break;

		case GROUP_SET_NOTIFICATION:
			if (allowNotificationMenu) {
				setRingtone(listIndex, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;

		case GROUP_SET_ALARM:
			if (allowAlarmMenu) {
				setRingtone(listIndex, RingtoneManager.TYPE_ALARM);
			}
			break;

		case GROUP_SHARE:
			if (allowShareMenu) {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(listIndex);
					if (audioItem != null) {
						String itemTitle = buildItemTitle(audioItem);
						if (itemTitle.length() == 0) {
							itemTitle = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
						}

						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, itemTitle);
					} else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

				if (intent != null) {
					startActivity(intent);
				}
			}
			break;

		case GROUP_SHOW_TRACK_INFO:
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(listIndex);
				if (audioItem != null) {
					audioItem.getTrackType().isLiveStream();
					trackInfoItem = audioItem;
					showDialog(DIALOG_GETTING_TRACK_INFO);
				}
			}
			break;

		// Downloads skip live streams and items that are not downloadable. When the cache service
		// is not bound, an intent carries the AUTOPLAY flag, which AudioCacheServiceReceiver reads
		// to start playback once the file arrives.
		case GROUP_DOWNLOAD:
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(listIndex);
				if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
					if (cacheService != null) {
						cacheService.download(audioItem.getUri(), false, true);
					} else {
						Intent cacheIntent = new Intent("com.welrevan.QuranAmharicMP3Translation.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						cacheIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.FROM_URI", audioItem.getUri());
						cacheIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.AUTOPLAY", true);
						startService(cacheIntent);
					}
				}
			}
			break;

		case GROUP_DOWNLOAD_NO_AUTOPLAY:
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(listIndex);
				if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
					if (cacheService != null) {
						cacheService.download(audioItem.getUri(), false, false);
					} else {
						Intent cacheIntent = new Intent("com.welrevan.QuranAmharicMP3Translation.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						cacheIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.FROM_URI", audioItem.getUri());
						cacheIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.AUTOPLAY", false);
						startService(cacheIntent);
					}
				}
			}
			break;

		case GROUP_STOP_DOWNLOAD:
			if (playlist != null && cacheService != null) {
				AudioItem audioItem = playlist.getItem(listIndex);
				if (audioItem != null) {
					cacheService.cancelDownload(audioItem.getUri());
				}
			}
			break;

		// Streaming and playing a downloaded file both go through playTrack; the play path does
		// not depend on which entry was chosen.
		case GROUP_STREAM:
			playTrack(listIndex);
			break;

		case GROUP_DOWNLOAD_PLAY:
			playTrack(listIndex);
			break;

		// Pause and stop act only when the service holds this playlist and this row is its current
		// track.
		case GROUP_PAUSE_STREAM:
			if (audioService != null && playlist != null) {
				boolean isOurPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (isOurPlaylist && playlist.isCurrentIndex(listIndex)) {
					audioService.setPlayerType(2);
					audioService.setAutoAdvance(true);
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
			}
			break;

		case GROUP_STOP_STREAM:
			if (audioService != null && playlist != null) {
				boolean isOurPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (isOurPlaylist && playlist.isCurrentIndex(listIndex)) {
					audioService.setPlayerType(2);
					audioService.setAutoAdvance(true);

					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			}
			break;

		// For the current track of the playing playlist, this seeks to 0 and clears the stored
		// progress. For any other row, only the stored progress is cleared. The list redraws so
		// the new progress shows.
		case GROUP_RESET_TRACK_POSITION:
			if (audioService != null && playlist != null) {
				boolean dataChanged = false;
				boolean isOurPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (isOurPlaylist && playlist.isCurrentIndex(listIndex)) {
					audioService.setPlayerType(2);
					audioService.setAutoAdvance(true);
					audioService.seekTo(0);
					if (cacheService != null) {
						String uri = playlist.getItemUri(listIndex);
						cacheService.setProgress(uri, 0);
					}
					dataChanged = true;
				} else if (cacheService != null) {
					String uri = playlist.getItemUri(listIndex);
					cacheService.setProgress(uri, 0);
					dataChanged = true;
				}

				if (dataChanged) {
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;

		// The cache service sends a DELETED broadcast for the deletion, and
		// AudioCacheServiceReceiver turns it into a toast.
		case GROUP_DELETE:
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(listIndex);
				if (audioItem != null) {
					if (cacheService != null) {
						cacheService.deleteCachedFile(audioItem.getUri());
					} else {
						Intent deleteIntent = new Intent("com.welrevan.QuranAmharicMP3Translation.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						deleteIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.FROM_URI", audioItem.getUri());
						startService(deleteIntent);
					}
				}
			}
			break;

		default:
			return super.onContextItemSelected(item);
		}

		// Every group handled above reports true, even when its checks blocked the action.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById or getListView call below.
		setContentView(R.layout.audio_list);

		// -1 means no theme was chosen, so the helper's theme is used.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		// Set up action bar.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, titleHelper.getTitle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		// Insert background image.
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast17861_background_image);
		}

		// Tweak the frosting.
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}

		// Any saved track info state, whether the dialog was open or a lookup was pending, makes
		// the playlist load below ignore the age limit.
		boolean restartedWithTrackInfoDialog = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			restartedWithTrackInfoDialog = showingTrackInfo;
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				restartedWithTrackInfoDialog = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// A saved status message is shown again at once.
			if (statusText != null) {
				showStatusText(statusText);
			}
			refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		needsAutoPlay = false;

		// Load the saved playlist if it can be expanded, otherwise build it from the resources.
		if (!Podcast17861_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast17861_track_types, R.array.Podcast17861_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				// 24 hours, 24 × 60 × 60 × 1000 = 86,400,000 ms. A stored playlist older than this
				// is not accepted, unless the age is set to 0 below.
				long maxAge = 24 * 60 * 60 * 1000L;
				if (showingTrackInfo || restartedWithTrackInfoDialog) {
					maxAge = 0;
				}
				loadPlaylist(maxAge);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander.setPath("Podcast17861/podcast_playlist_560261_495624_17861").addTracks(this, R.array.Podcast17861_track_files, R.array.Podcast17861_track_titles, R.array.Podcast17861_track_descriptions, R.array.Podcast17861_track_types).setExpandMode(ExpandMode.MANUAL).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.welrevan.QuranAmharicMP3Translation.Podcast17861_Episode").build();
				updateListAdapter(listView);
			}
		} else {
			// While the manager is already busy, the result arrives by broadcast, so only the
			// refresh state is set up. After recreation, the saved values from the bundle are kept
			// instead.
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast17861_track_types, R.array.Podcast17861_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			if (Podcast17861_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Set up handling of hardware volume buttons.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityLifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

		ActionBarHelper3.init(this);

		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		if (d != null) {
			rotation = d.getRotation();
		}
	}

	/**
	 * Items get info.position as their ID, not the playlist index; onContextItemSelected adds
	 * listOffset back. Without a valid index, no entries are added. Without a bound cache service,
	 * only the track info and share entries can appear.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Get the item that was clicked.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int listIndex = info.position + listOffset;
		AudioItem audioItem;
		if (playlist != null && playlist.isValidIndex(listIndex)) {

			audioItem = playlist.getItem(listIndex);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (cacheService != null) {
				// Adjust the menu depending on whether it was already downloaded or currently streaming.
				if (audioItem != null && audioItem.isDownloadable() && !audioItem.isLocalFile() && !cacheService.hasFile(audioItem.getUri())) {
					if (showDownloadMenus) {
						boolean hasDownloadableItems = false;
						String uri = audioItem.getUri();
						if (cacheService != null) {
							CacheStatus cacheStatus = cacheService.getStatus(uri);
							// Download entries appear only for a URI that is not queued,
							// downloading, downloaded or playing. "Download and play" is also
							// hidden while the item streams.
							if (cacheStatus != CacheStatus.QUEUED &&
									cacheStatus != CacheStatus.DOWNLOADING &&
									cacheStatus != CacheStatus.DOWNLOADED &&
									cacheStatus != CacheStatus.PLAYING) {
								hasDownloadableItems = true;
							}
						}

						if (hasDownloadableItems) {
							if (cacheService.getStatus(audioItem.getUri()) != CacheStatus.STREAMING) {
								menu.add(GROUP_DOWNLOAD, info.position, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(GROUP_DOWNLOAD_NO_AUTOPLAY, info.position, 0, R.string.audio_context_menu_download);
						}
					}

					String uri = audioItem.getUri();
					boolean hasDownloadingItems = false;
					if (cacheService != null) {
						CacheStatus cacheStatus = cacheService.getStatus(uri);
						if (cacheStatus == CacheStatus.DOWNLOADING) {
							hasDownloadingItems = true;
						}
					}

					if (hasDownloadingItems) {
						menu.add(GROUP_STOP_DOWNLOAD, info.position, 0, R.string.audio_context_menu_cancel_download);
					}

					uri = audioItem.getUri();
					boolean hasStreamableItems = false;
					if (cacheService != null) {
						CacheStatus cacheStatus = cacheService.getStatus(uri);
						// Stream appears only when the item is not already streaming, downloading,
						// downloaded or playing.
						if (cacheStatus != CacheStatus.STREAMING &&
								cacheStatus != CacheStatus.DOWNLOADING &&
								cacheStatus != CacheStatus.DOWNLOADED &&
								cacheStatus != CacheStatus.PLAYING) {
							hasStreamableItems = true;
						}
					}

					if (hasStreamableItems) {
						menu.add(GROUP_STREAM, info.position, 0, R.string.audio_context_menu_stream);
					}

					boolean havePlayThis = false;
					// havePlayThis means the service holds this playlist and this row is its
					// current track. It gates pause, stop and the live rewind check.
					if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex)) {
						havePlayThis = true;
					}

					if (havePlayThis && audioService.isPlaying()) {
						menu.add(GROUP_PAUSE_STREAM, info.position, 0, R.string.audio_context_menu_pause);
					}

					if (havePlayThis && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(GROUP_STOP_STREAM, info.position, 0, R.string.audio_context_menu_stop);

						// Rewind uses the live player position for the current track, and the
						// cache's stored progress for other rows.
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(GROUP_RESET_TRACK_POSITION, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else {
						if (cacheService.getProgress(audioItem.getUri()) > 0) {
							menu.add(GROUP_RESET_TRACK_POSITION, info.position, 0, R.string.audio_context_menu_rewind);
						}
					}
				} else {
					boolean havePlayThis = false;
					if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex)) {
						havePlayThis = true;
					}

					// This branch reads the playlist's recorded player state instead of asking the
					// service. Play is offered unless this row is the one playing.
					PlayerState playerState = playlist.getPlayerState();
					if (!havePlayThis || playerState != PlayerState.Playing) {
						menu.add(GROUP_DOWNLOAD_PLAY, info.position, 0, R.string.audio_context_menu_play);
					}

					if (havePlayThis) {
						if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing) {
							menu.add(GROUP_PAUSE_STREAM, info.position, 0, R.string.audio_context_menu_pause);
						}

						if (playerState != PlayerState.Stopped) {
							menu.add(GROUP_STOP_STREAM, info.position, 0, R.string.audio_context_menu_stop);
						}

						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(GROUP_RESET_TRACK_POSITION, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else {
						if (cacheService.getProgress(audioItem.getUri()) > 0) {
							menu.add(GROUP_RESET_TRACK_POSITION, info.position, 0, R.string.audio_context_menu_rewind);
						}
					}

					// Delete appears only when the cache holds a file for the item.
					if (audioItem != null && cacheService.hasFile(audioItem.getUri())) {
						menu.add(GROUP_DELETE, info.position, 0, R.string.audio_context_menu_delete);
					}
				}
			}

			menu.add(GROUP_SHOW_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			if (allowShareMenu) {
				menu.add(GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * The activity creates each dialog once per ID and reuses it. Per-show content is filled in
	 * onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = DialogFactory.create(this);
			break;

		case DIALOG_TRACK_INFO:
			// The inflated view is kept so that onPrepareDialog can fill it and
			// onSaveInstanceState can read its scroll position.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
			.setOnCancelListener(new TrackInfoCancelListener(this))
			.create();
			break;

		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new ProgressCancelListener(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Add items specific to this activity.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		// The share intent is built once when the menu is created, so it reflects the track
		// playing at that moment.
		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// Add stuff that applies to all activities.
		ActionBarHelper.addMenuItems(inflater, menu, true);

		// The refresh item is kept only when a refresh is possible. A spinner request made before
		// the menu existed is applied now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();

		// The pending metadata task is cancelled with interruption when the activity is destroyed.
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		trackInfoItem = null;
		audioService = null;

		// Dropping the drawables releases the background bitmap when the activity is destroyed.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list,
			View listView,
			int position,
			long id) {
		// The playlist itself goes through the manager's static field and only the index travels
		// in the intent. CLEAR_TOP reuses an episode screen already in the stack.
		int listIndex = position + listOffset;
		if (listIndex >= 0) {
			Intent episodeIntent = new Intent(this, Podcast17861_Episode.class);
			episodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			episodeIntent.putExtra("TRACK_INDEX", listIndex);
			Podcast17861_PlaylistManager.setCurrentPlaylist(playlist);
			ActivityLifecycleHelper.runWithTransition(this, new IntentRunnable(this, episodeIntent));
		}
		super.onListItemClick(list, listView, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.goto_current_track:
			boolean gotCurrentTrack = false;
			// Opens the episode screen only when the service holds this playlist and a current
			// index is set; otherwise a toast says there is no current track.
			if (playlist != null && audioService != null) {
				boolean isOurPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int index = playlist.getCurrentIndex();
				if (isOurPlaylist && index != -1) {
					gotCurrentTrack = true;
					Intent episodeIntent = new Intent(this, Podcast17861_Episode.class);
					episodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					episodeIntent.putExtra("TRACK_INDEX", index);
					Podcast17861_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(episodeIntent);
				}
			}

			if (!gotCurrentTrack) {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}

			handled = true;
			break;

		case R.id.repeat_mode_off:
			if (playlist != null) {
				// A null message makes setRepeatMode skip its toast; a repeat mode change here
				// needs a playlist to be handled.
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;

		case R.id.shuffle_mode_on: {
			ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
			handled = false;
			break;
		}

		case R.id.shuffle_mode_off: {
			ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
			handled = false;
			break;
		}

		case R.id.refresh:
			// The position is saved first, so updateListAdapter can restore it after the expansion
			// delivers a new playlist.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;

		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			handled = true;
			break;

		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;

		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			handled = true;
			break;

		default:
			break;
		}

		// Items not handled here go to the shared action bar helper, then to the default handling.
		return handled || ActionBarHelper.onMenuItemSelected(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();

		// Saving on every pause keeps the stored list position current for updateListAdapter.
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Each section of the track info dialog shows only when its string is non-empty; otherwise
		// its heading, line and text are hidden.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Scrolling is posted so it runs after layout, once the text height is
							// known.
							scrollView.post(new ScrollToEndRunnable(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// A pending item starts a background lookup: a URL lookup for live streams, asset or
			// file metadata otherwise. Each lookup ends through its callback. With no item, a
			// runnable for the no-track case is posted.
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) {
					if (hasNewHtml(audioItem.getUri())) {
						trackInfoItem = audioItem;
						UrlMetadataCallback callback = new UrlMetadataCallback(this, audioItem);
						LookupTask task = new LookupTask(callback);
						metadataTask = task;
						task.execute(new String[]{audioItem.getUri()});
					} else {
						fetchTrackInfo(audioItem, ShoutcastInfo.empty());
					}
				} else {
					trackInfoItem = audioItem;
					FileMetadataCallback callback = new FileMetadataCallback(this, audioItem);
					if (audioItem.isAsset()) {
						AssetMetadataTask task = new AssetMetadataTask(callback);
						metadataTask = task;
						try {
							String assetName = audioItem.getUri();
							String subdir = playlist != null ? playlist.getFolder() : null;
							// Assets are opened relative to the playlist folder when it is set:
							// folder "f" and asset "t.mp3" give "f/t.mp3". Otherwise the asset
							// name is used alone.
							String assetPath = subdir != null && !"".equals(subdir) ? subdir + "/" + assetName : assetName;
							task.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
						} catch (IOException ioe) {
							// If the asset cannot be opened, the pending state is cleared and an
							// error runnable is posted instead of a task.
							ioe.printStackTrace();
							metadataTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new ShowIoErrorRunnable(this, audioItem));
							}
						}
					} else {
						FileMetadataTask task = new FileMetadataTask(callback);
						metadataTask = task;
						task.execute(new String[]{audioItem.getUri()});
					}
				}
			} else {
				if (handler != null) {
					handler.post(new ShowNoTrackRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean handled = false;
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			if (playlist != null && audioService != null) {
				boolean isOurPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int index = playlist.getCurrentIndex();
				// handled is still false here, so the item is visible only when the service holds
				// this playlist with a current index.
				item.setVisible(isOurPlaylist && index != -1 ? true : handled);
			} else {
				item.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Check whether the playlist needs to be expanded.
		if (playlistIsExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus playlistStatus = Podcast17861_PlaylistManager.readStoredStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Saved list state is applied once and then cleared, so later resumes keep the current
		// scroll position.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks the recreation as a configuration change; onPause clears the flag again.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The bundle keys match those read in onCreate, except listState, which
		// onRestoreInstanceState reads.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll position is captured only while it is showing and its view exists.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);
		// The default play mode is reread on every start, so preference changes take effect after
		// returning.
		playMode = PodcastPreferences.getDefaultPlayMode(this);
		// Both services are bound here and unbound in onStop, so they stay bound only while the
		// screen is visible.
		bindAudioService();
		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;
			bindService(new Intent("com.welrevan.QuranAmharicMP3Translation.AudioCache.action.START", null, this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (cacheServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.ERROR");
			// Each filter adds CATEGORY_DEFAULT on top of its actions, as Android's category
			// matching requires.
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheServiceReceiver = new Podcast17861$AudioCacheServiceReceiver(this);
			if (cacheServiceReceiver != null) {
				registerReceiver(cacheServiceReceiver, intentFilter);
			}
		}
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.welrevan.QuranAmharicMP3Translation.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.welrevan.QuranAmharicMP3Translation.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.welrevan.QuranAmharicMP3Translation.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.welrevan.QuranAmharicMP3Translation.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.welrevan.QuranAmharicMP3Translation.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast17861$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.welrevan.QuranAmharicMP3Translation.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.welrevan.QuranAmharicMP3Translation.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast17861$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.welrevan.QuranAmharicMP3Translation.Podcast17861.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.welrevan.QuranAmharicMP3Translation.Podcast17861.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.welrevan.QuranAmharicMP3Translation.Podcast17861.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.welrevan.QuranAmharicMP3Translation.Podcast17861.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.welrevan.QuranAmharicMP3Translation.Podcast17861.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast17861$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved only while the manager is not already saving or
		// expanding.
		if (playlistIsExpandable && !Podcast17861_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}

		if (serviceBound || bindRequested) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}

		// The adapter drops its cache service before the unbind below, so it does not keep using
		// the service after unbinding.
		PlaylistListAdapter adapter = (PlaylistListAdapter)getListAdapter();
		if (adapter != null) {
			adapter.setCacheService(null);
		}

		if (cacheServiceBound || cacheServiceBinding) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
		}
		if (cacheServiceReceiver != null) {
			unregisterReceiver(cacheServiceReceiver);
			cacheServiceReceiver = null;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// The cached views are cleared, so the receivers drop updates and the lazy lookups find
		// the views again.
		trackTitleView = null;
		seekBar = null;

		// If a refresh was underway, stop it.
		hideRefreshProgress();
		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
