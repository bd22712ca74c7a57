/*
 * Runs the list screen for one podcast playlist: it builds or loads the playlist, shows it in a
 * list, and controls playback and downloads through two bound services, AudioService and
 * AudioCacheService. onStart binds both services and registers four broadcast receivers, and
 * onStop saves the playlist, cancels loaders, unbinds the services and unregisters the receivers,
 * so bindings and receivers exist only between those two calls. Playlists come either straight
 * from resource arrays or, when expandable, from the PlaylistManager service; its broadcasts
 * replace the playlist field. The context-menu and options-menu handlers turn list rows into
 * playlist indexes with listOffset and send intents to the services, and the track-info dialogs
 * are filled by background tasks that post their results through the handler.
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
 * onClick handles the play, pause, stop, prev, next, shuffle and repeat views by their ids.
 */
public class Podcast17862 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int ABOUT_DIALOG = 0;
	static final int TRACK_INFO_DIALOG = 2;
	static final int DOWNLOAD_TRACK_INFO_DIALOG = 3;

	/**
	 * Static, so it is shared by all instances; when false, onCreateContextMenu offers no download
	 * entries.
	 */
	private static boolean downloadEnabled = true;

	private static ActionBarHelper2 titleHelper = new ActionBarHelper2();

	/**
	 * Preference keys for the list's scroll position: savePlaybackState writes them and
	 * updatePlaylistView reads them back.
	 */
	private static final String LIST_INDEX_STATE_KEY = "listIndex";
	private static final String LIST_TOP_STATE_KEY = "listTop";
	/**
	 * setRepeatMode stores the mode's enum name under this key, in a separate named preferences
	 * file.
	 */
	private static final String REPEAT_MODE_PREF_KEY = "REPEAT_MODE";

	/**
	 * Keys for the instance bundle; onSaveInstanceState writes them and onCreate reads the same
	 * keys back when the activity is recreated.
	 */
	private static final String SHOWING_TRACK_INFO_STATE_KEY = "ShowingTrackInfo";
	private static final String LAST_BAD_7_HTML_STATE_KEY = "LastBad7Html";
	private static final String GETTING_TRACK_INFO_STATE_KEY = "GettingTrackInfo";
	private static final String TRACK_INFO_SCROLL_Y_STATE_KEY = "TrackInfoScrollY";
	private static final String TRACK_INFO_TITLE_STATE_KEY = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM_STATE_KEY = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST_STATE_KEY = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR_STATE_KEY = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST_STATE_KEY = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION_STATE_KEY = "TrackInfoDescription";
	private static final String START_PROGRESS_WHEN_READY_STATE_KEY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION_STATE_KEY = "NeedRefreshAction";
	private static final String STATUS_TEXT_STATE_KEY = "StatusText";
	private static final String PLAYLIST_IS_EXPANDABLE_STATE_KEY = "PlaylistIsExpandable";
	private static final String LIST_STATE_KEY = "listState";
	/**
	 * Context-menu group ids: onCreateContextMenu adds items with one of these groups and the row
	 * position as item id, and onContextItemSelected switches on the group.
	 */
	private static final int MENU_GROUP_RINGTONE = 1;
	private static final int MENU_GROUP_NOTIFICATION = 2;
	private static final int MENU_GROUP_ALARM = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;
	private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_GROUP_DOWNLOAD = 12;
	private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int MENU_GROUP_STREAM = 14;
	private static final int MENU_GROUP_PLAY = 15;
	private static final int MENU_GROUP_PAUSE = 16;
	private static final int MENU_GROUP_STOP = 17;
	private static final int MENU_GROUP_REWIND = 18;
	private static final int MENU_GROUP_DELETE = 19;

	/**
	 * -1 means not resolved yet, and onCreate then asks ActionBarHelper for the theme once.
	 */
	int themeId = -1;// tells which color theme to use for action bar

	// This is the receiver for the audio state and position change events we're
	// interested in.
	private Podcast17862$AudioServiceReceiver audioServiceReceiver = null;

	// This is the receiver for the audio cache state change events we're
	// interested in.
	private Podcast17862$AudioCacheServiceReceiver audioCacheReceiver = null;

	// This is the receiver for the "set ringtone" events we're interested in.
	private Podcast17862$SetRingtoneReceiver ringtoneReceiver = null;

	// This is the receiver for the playlist manager events we're interested in.
	private Podcast17862$PlaylistManagerReceiver playlistManagerReceiver = null;

	/**
	 * Overwritten in onStart from PodcastPreferences.
	 */
	private PlayMode playMode = PlayMode.STREAM;// default value

	/**
	 * Null until the service connection supplies it, and set to null again in onDestroy; callers
	 * test it before use.
	 */
	AudioService audioService = null;

	/**
	 * Gives cache status, saved progress and file paths; while it is null, download and delete
	 * fall back to intents that start the service.
	 */
	AudioCacheService audioCacheService = null;

	private TextView trackTitleView = null;

	/**
	 * Shared with AudioServiceReceiver, which moves it on POSITION_CHANGED; onStop clears it.
	 */
	SeekBar progressSeekBar = null;

	/**
	 * setCurrentTimeText looks this view up on first use.
	 */
	TextView timeCurrentView = null;

	/**
	 * Reused by setRepeatMode, so quick mode changes replace the text of one toast instead of
	 * stacking new toasts.
	 */
	private Toast toast = null;

	private ImageView backgroundView;

	private View trackInfoView;
	/**
	 * Started by startTrackInfoLoader once the cache file has loaded, and cancelled in onStop.
	 */
	TrackInfoLoader2 trackInfoLoader;
	/**
	 * Item whose info the download dialog is fetching; it is saved across recreation and cleared
	 * by loadTrackInfo or when an asset fails to open.
	 */
	AudioItem gettingTrackInfoItem;
	/**
	 * Non-null while a metadata task runs; loadTrackInfo clears it and onDestroy cancels it.
	 */
	LoadTask trackInfoTask;
	boolean showingTrackInfo;
	/**
	 * When true, the next updatePlaylistView may start track 0 and then clears it; onCreate resets
	 * it to false.
	 */
	boolean needsPlaylistSync;
	private boolean retainingConfig;
	/**
	 * Saved scroll offset and text fields for TRACK_INFO_DIALOG; fillTrackInfo fills them and the
	 * instance bundle keeps them across recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Refresh action item; it is null when needRefreshAction is false or before
	 * onCreateOptionsMenu has run.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before the menu existed, so that onCreateOptionsMenu can show
	 * it later.
	 */
	private boolean startProgressWhenReady;
	private boolean needRefreshAction;
	/**
	 * Stream URI recorded as bad; isNewHtml returns false for it, so onPrepareDialog skips the
	 * lookup. The instance bundle saves it.
	 */
	volatile String lastBadHtml;

	/**
	 * True when the resource track lists need expansion by PlaylistManager; the playlist then
	 * loads asynchronously and onStop saves it.
	 */
	private boolean playlistExpandable;
	private String statusText;// text shown in the track title view

	/**
	 * Current playlist; PlaylistManagerReceiver replaces it when a load or an expansion finishes.
	 */
	Playlist playlist;

	PlaylistListener playlistListener;

	/**
	 * Audio service binding flags: bound means connected, and pending means bindService was called
	 * but no connection has arrived yet. onStop unbinds when either one is set.
	 */
	boolean serviceBound = false;

	private boolean bindingPending = false;

	/**
	 * The same pair of flags for the cache service, checked in onStart and onStop.
	 */
	boolean cacheServiceBound = false;

	private boolean cacheServiceBinding = false;

	/**
	 * onContextItemSelected checks these before it sets a ringtone or shares.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * Decides whether onCreateOptionsMenu keeps the action-bar share item or removes it.
	 */
	private boolean shareMenuEnabled = false;// on menu
	boolean playing = false;

	/**
	 * Created with the activity, so its posts run on the thread that constructed it; track-info
	 * results and errors go through it.
	 */
	private final Handler handler = new Handler();

	/**
	 * Read from the default display at the end of onCreate.
	 */
	private int displayRotation = -1;

	/**
	 * Taken in onSaveInstanceState and restored in onRestoreInstanceState, then applied and
	 * cleared in onResume.
	 */
	private Parcelable listState;// used for orientation changes

	// Connection to the AudioService.
	private ServiceConnection audioServiceConnection = new Podcast17862$AudioServiceConnection(
			this);

	// Connection for the service that holds the audio cache.
	private ServiceConnection cacheServiceConnection = new Podcast17862$AudioCacheServiceConnection(
			this);

	private ProgressTicker progressTicker = new ProgressTicker(
			new Podcast17862$PlaylistLoaderListener(this));

	Runnable refreshRunnable = new Podcast17862$RefreshRunnable(this);

	// Offset added to list positions to get playlist indexes.
	private int listOffset;

	/**
	 * Builds the share text: the title, then a parenthesised list of artist, album and formatted
	 * date, then the URI, all placed in the listening_to string. For example, title T with album
	 * A, a year and no artist gives "T (A, date) uri". An item without a title uses its URI alone,
	 * and a null item or empty URI gives an empty description inside the string.
	 */
	private String describeItem(final AudioItem item) {
		String description = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String yearText = item.getYear();
				boolean gotArtist = artist != null && artist.length() > 0;
				boolean gotAlbum = album != null && album.length() > 0;
				boolean gotYear = yearText != null && yearText.length() > 0;
				if (gotArtist || gotAlbum || gotYear) {
					title += " (";
					if (gotArtist) {
						title += artist;
						if (gotAlbum) {
							title += ", " + album;
						}
						if (gotYear) {
							title += ", "
									+ DateUtils.formatDateTime(this, DateParser
											.parse(yearText).getTime(),
											DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (gotAlbum) {
						title += album;
						if (gotYear) {
							title += ", "
									+ DateUtils.formatDateTime(this, DateParser
											.parse(yearText).getTime(),
											DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (gotYear) {
						title += DateUtils.formatDateTime(this, DateParser.parse(
								yearText).getTime(), DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
					}
					title += ")";
				}
				// title is non-empty here, so a space always separates the description from the
				// URI.
				if (title.length() > 0) {
					title += " ";
				}
				title += item.getUri();
				description = title;
			} else {
				title = item.getUri();
				if (title != null && title.length() > 0) {
					description = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, description);
	}

	/**
	 * Maps a RingtoneManager type to its display name for toasts; any other type throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(final int ringtoneType) {
		String typeName = null;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	/**
	 * Starts SetRingtoneService for one playlist item after checking, in this order, that external
	 * storage is mounted, a playlist exists, the index is valid, the item is not a live stream,
	 * and telephony is present for the ringtone type. Each failed check shows its own toast
	 * instead.
	 */
	private void setAsRingtone(int playlistIndex, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(playlistIndex)) {
					item = playlist.getItem(playlistIndex);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						// Streams can't be set as ringtones.
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										ringtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else {
						// Only a device without a phone radio can't take a
						// ringtone.
						boolean gotTelephony = true;

						// A missing TelephonyManager leaves gotTelephony true, so the check only
						// blocks when the phone type is reported as none.
						TelephonyManager tman = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						if (tman != null) {
							gotTelephony = tman.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
						}
						boolean gotRequiredFeature;
						if (gotTelephony) {
							gotRequiredFeature = true;
						} else {
							// Without telephony, notification and alarm sounds are still allowed;
							// only TYPE_RINGTONE is refused.
							gotRequiredFeature = ringtoneType != RingtoneManager.TYPE_RINGTONE;
						}
						if (gotRequiredFeature) {
							Intent intent = new Intent(this,
									SetRingtoneService.class);
							// The service gets the item, the playlist folder and the ringtone type
							// as extras.
							intent.putExtra(
									"com.welrevan.QuranAmharicMP3Translation.SetRingtoneService.AUDIO_ITEM",
									item);
							intent.putExtra(
									"com.welrevan.QuranAmharicMP3Translation.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra(
									"com.welrevan.QuranAmharicMP3Translation.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);
							startService(intent);
						} else {
							Toast.makeText(
									this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(
							this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
					.show();
		}
	}

	// Loads the playlist from the persistent data file.
	private void loadPlaylistWithMaxAge(long maxAgeMillisecs) {
		// Sends the max age to PlaylistManager together with the JSON filename: onCreate passes 0
		// when restoring track-info state and DateUtils.DAY_IN_MILLIS (86,400,000 ms) otherwise,
		// and onRestart passes a day.
		Intent intent = new Intent(
				"com.welrevan.QuranAmharicMP3Translation.Podcast17862.PlaylistManager.action.LOAD",
				null, this, Podcast17862_PlaylistManager.class);
		intent.putExtra(
				"com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.FILENAME",
				"Podcast17862_playlist.json");
		intent.putExtra(
				"com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillisecs);
		startService(intent);
	}

	// Fills the list view with fresh data.
	void updatePlaylistView(ListView listView) {
		// A null list view skips everything, including the pending playlist sync.
		if (listView != null) {
			// The first call creates the adapter with the current playlist and cache service;
			// later calls update the same adapter and keep its old cache service when none is
			// bound.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistListAdapter(this, playlist,
						audioCacheService, R.layout.podcast_list_row_podcast17862));
			} else {
				PlaylistListAdapter adapter = (PlaylistListAdapter) getListAdapter();
				if (adapter != null) {
					adapter.updatePlaylist(playlist);
					if (audioCacheService != null) {
						adapter.setCacheService(audioCacheService);
					}
				}
			}

			// Restore the previous position of the list, if known.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Defaults of 0 and 0 scroll to the top when nothing has been saved yet.
				int index = prefs.getInt(LIST_INDEX_STATE_KEY, 0);
				int top = prefs.getInt(LIST_TOP_STATE_KEY, 0);
				getListView().setSelectionFromTop(index, top);
			}
			if (needsPlaylistSync && playlist != null && audioService != null) {
				boolean playbackStarted = playlist.isSamePlaylist(audioService
						.getPlaylist());
				// && binds tighter than ||, so this reads "stopped, or paused on a different
				// playlist"; either way playback starts at track 0, and the flag is cleared so
				// this happens once.
				if (audioService.isStopped() || audioService.isPaused()
						&& !playbackStarted) {
					playTrack(0);
				}
				needsPlaylistSync = false;
			}
		}
	}

	void loadTrackInfo(AudioItem infoItem, ShoutcastInfo shoutcastInfo) {
		// Clears the task markers first so the finished lookup no longer counts as running, then
		// posts the result so the dialog update runs on the handler's thread.
		trackInfoTask = null;// just using this to detect if another task is
								// running
		gettingTrackInfoItem = null;
		if (handler != null) {
			handler.post(new Podcast17862$TrackInfoRunnable(this, infoItem,
					shoutcastInfo));
		}
	}

	// Fills the track info fields from an item and its Shoutcast data.
	void fillTrackInfo(AudioItem infoItem, ShoutcastInfo shoutcastInfo) {
		// The comparison is by identity, so only the instance returned by ShoutcastInfo.empty()
		// counts as empty.
		if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
			String newline = System.getProperty("line.separator");
			// With a song title the title becomes the item title, a blank line, then the song
			// title.
			if (shoutcastInfo.getSongTitle().length() > 0) {
				trackInfoTitle = infoItem.getTitle() + newline + newline
						+ shoutcastInfo.getSongTitle();
			} else {
				trackInfoTitle = infoItem.getTitle();
			}
			// Five lines: online or offline from the status (nonzero means online), current and
			// unique listeners, peak, maximum and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(shoutcastInfo.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(shoutcastInfo.getCurrentListeners()),
							Integer.valueOf(shoutcastInfo.getUniqueListeners())))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(shoutcastInfo.getPeakListeners())))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(shoutcastInfo.getMaxListeners())))
					.append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(shoutcastInfo.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = infoItem.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared here, so only title, Shoutcast text and
		// description reach the dialog from this path.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = infoItem.getDescription();
	}

	/**
	 * Synchronizes repeat mode on AudioService, the playlist, and the
	 * preferences file.
	 * 
	 * @param mode
	 * @param statusString
	 */
	private void setRepeatMode(RepeatMode mode, String statusString) {
		// Service and playlist are updated only when present; the preference is written
		// regardless.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		// Stored in a named file rather than in this activity's getPreferences file, so the scroll
		// position keys stay separate.
		final String PREFS_NAME = "com.welrevan.QuranAmharicMP3Translation.SoundBoardActivity";
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				// The enum name is stored, e.g. "ONE_TRACK", and reading it back needs
				// RepeatMode.valueOf.
				ed.putString(REPEAT_MODE_PREF_KEY, mode.name());
				ed.commit();
			}
		}
		// A null or empty status, as the options-menu repeat items pass it, shows no toast.
		if (statusString != null && statusString.length() > 0) {
			if (statusString != null && statusString.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(statusString);
					toast.show();
				}
			}
		}
	}

	boolean isCachedFile(String uri) {
		// True only with a bound cache service, a non-empty URI and an existing file at the path
		// the service gives for it.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	boolean isNewHtml(String uri) {
		// False for null and for the URI last recorded in lastBadHtml.
		return uri != null && !uri.equals(lastBadHtml);
	}

	/**
	 * Marks the position as current, then points the bound service at this playlist and asks it to
	 * play that index. A SEEK_TO with the saved cache progress is added so playback resumes where
	 * it stopped. With no bound service, only the current index changes.
	 */
	void playTrack(final int playlistPosition) {
		if (playlist != null) {
			playlist.setCurrentIndex(playlistPosition);
		}
		// The position is used both as playlist index and as adapter position, so it assumes the
		// adapter rows match the playlist one to one.
		AudioItem itemToPlay = (AudioItem) getListAdapter().getItem(
				playlistPosition);
		if (itemToPlay != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.setPlayerType(2);
			audioService.setAutoAdvance(true);
			Intent svcIntent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			svcIntent
					.putExtra(
							"com.welrevan.QuranAmharicMP3Translation.extra.TRACK_INDEX",
							playlistPosition);
			if (audioCacheService != null) {
				// A negative result adds no SEEK_TO; 0 or more, e.g. 30000, is passed on
				// unchanged.
				int seekTo = audioCacheService.getProgress(itemToPlay.getUri());
				if (seekTo >= 0) {
					svcIntent
							.putExtra(
									"com.welrevan.QuranAmharicMP3Translation.extra.SEEK_TO",
									seekTo);
				}
			}
			startService(svcIntent);
			// Cleared so that setTrackTitle looks the view up again.
			trackTitleView = null;
			// Binds with the same intent when not bound; setting bindingPending stops
			// bindAudioService from binding a second time.
			if (!serviceBound) {
				bindingPending = true;
				bindService(svcIntent, audioServiceConnection,
						Context.BIND_AUTO_CREATE);
			}
		}
	}

	// Hands a freshly loaded playlist to the AudioService, keeping the
	// current track when it's the same playlist.
	void syncServicePlaylist(Playlist newPlaylist) {
		// When the service holds another object of the same playlist, the new copy takes over the
		// service's current track. The old index is kept if it still names the playing item;
		// otherwise the item is found in the new list first by identity, then by URI. The player
		// state is copied in either case before the service switches to the new playlist.
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.validateState();
				// Compares against the field, which PlaylistManagerReceiver has already set to the
				// new playlist before calling this.
				if (!oldPlaylist.isIdentical(playlist)) {
					if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
						// A different playlist is playing, and returning leaves the service on it.
						return;// this playlist is not involved
					}
					int playlistIndex = oldPlaylist.getCurrentIndex();
					// Example: old index 3 whose item still matches the service's current item
					// keeps 3; if the items differ, the current item is searched in the new list,
					// and -1 (absent) leaves the new playlist's index unchanged.
					if (playlistIndex == -1
							|| !AudioItem.areSame(
									oldPlaylist.getItem(playlistIndex),
									audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							playlistIndex = newPlaylist.indexOf(currentItem);
							if (playlistIndex == -1) {
								playlistIndex = newPlaylist
										.indexOfUri(currentItem.getUri());
							}
						} else {
							playlistIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(playlistIndex)) {
						newPlaylist.setCurrentIndex(playlistIndex);
					}
				}
				// Copies the service's player state so the new list shows the same state.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.setPlayerType(2);
		}
	}

	void setTrackTitle(final String text) {
		// Kept in statusText so the instance bundle carries it across recreation; the view is
		// looked up again because playTrack and onStop clear the cached reference.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	final void expandPlaylist() {
		// Overwrite the previous persistent playlist file.
		Intent intent = new Intent(
				"com.welrevan.QuranAmharicMP3Translation.Podcast17862.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Podcast17862_PlaylistManager.class);
		// Builds a base playlist with this podcast's path, manual expand mode, the shuffle mode
		// and repeat OFF, and publishes it as PlaylistManager's current playlist. The EXPAND
		// intent then names the four resource arrays and the JSON file to save to, and the spinner
		// shows until PlaylistManagerReceiver gets EXPANDED or an ERROR_EXPANDING status. If the
		// builder returns null, a toast appears and the list is redrawn with the old playlist.
		Playlist basePlaylist = new PlaylistExpander(
				this)
				.setPath(
						"Podcast17862"
								+ "/podcast_playlist_560261_495624_17862")
				.setExpandMode(ExpandMode.MANUAL).setShuffleMode(getShuffleMode())
				.setRepeatMode(RepeatMode.OFF)
				.setDetailActivity("com.welrevan.QuranAmharicMP3Translation.Podcast17862_Episode")
				.build();
		if (basePlaylist != null) {
			Podcast17862_PlaylistManager.setCurrentPlaylist(basePlaylist);
			intent.putExtra(
					"com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.FILES_RES_ID",
					R.array.Podcast17862_track_files);
			intent.putExtra(
					"com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Podcast17862_track_titles);
			intent.putExtra(
					"com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Podcast17862_track_descriptions);
			intent.putExtra(
					"com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Podcast17862_track_types);
			intent.putExtra(
					"com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.FILENAME",
					"Podcast17862_playlist.json");
			intent.putExtra(
					"com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updatePlaylistView(getListView());
		}
	}

	final ShuffleMode getShuffleMode() {
		// The first assignment fixes the result at SEQUENTIAL; that value goes to the playlists
		// built in onCreate and expandPlaylist and to the ones PlaylistManagerReceiver loads.
		ShuffleMode mode = ShuffleMode.SEQUENTIAL;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getShuffleMode();
			} else if (audioService != null) {
				mode = audioService.getShuffleMode();
			} else {
				mode = ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Saves the list position and, if there is a playlist, its player state
	 * and current track.
	 */
	private void savePlaybackState() {
		// The scroll position is the first visible row plus the top offset of its view; e.g. row
		// 12 scrolled 40 px up saves 12 and -40, which updatePlaylistView passes to
		// setSelectionFromTop.
		int listIndex = getListView().getFirstVisiblePosition();
		View firstElement = getListView().getChildAt(0);
		int listTop = firstElement == null ? 0 : firstElement.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(LIST_INDEX_STATE_KEY, listIndex);
				editor.putInt(LIST_TOP_STATE_KEY, listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist
							.getPlayerState().name());
					editor.putInt("currentTrack",
							playlist.getCurrentIndex());
				}
				// commit writes synchronously, so the values are stored before onPause or the
				// refresh action goes on.
				editor.commit();
			}
		}
	}

	final boolean isPlaylistPlaying() {
		// True whenever the bound service holds the same playlist, whether it is playing, paused
		// or stopped; the receivers and prev/next use it to decide whether the service or the
		// local playlist moves.
		return audioService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService
						.getPlaylist());
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The helper runs before the default handling finishes the activity.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play sends the playlist's current index, or 0 without a playlist; pause and stop only need
	 * the service. Prev and next go through the service when it plays this playlist; otherwise
	 * they move the local playlist's current index and redraw, which changes the selection without
	 * starting playback.
	 */
	public void onClick(final View view) {
		if (view != null) {
			switch (view.getId()) {
			case R.id.play:
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.setPlayerType(2);
					Intent intent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					intent.putExtra(
							"com.welrevan.QuranAmharicMP3Translation.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra(
							"com.welrevan.QuranAmharicMP3Translation.extra.PLAYER_TYPE",
							2);
					startService(intent);
				}
				break;
			case R.id.pause:
				if (audioService != null) {
					final Intent svcIntent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(svcIntent);
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					final Intent svcIntent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(svcIntent);
				}
				break;
			case R.id.prev:
				if (isPlaylistPlaying()) {
					final Intent svcIntent = new Intent(
							audioService.getPreviousAction(), null,
							this, audioService.getClass());
					startService(svcIntent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if (isPlaylistPlaying()) {
					final Intent svcIntent = new Intent(
							audioService.getSkipAction(), null,
							this, audioService.getClass());
					startService(svcIntent);
				} else if (playlist != null) {
					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.indicator_shuffle_box: {
				ShuffleMode mode;
				String statusString;
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					mode = ShuffleMode.SHUFFLE;
					statusString = getString(R.string.audio_shuffle_is_on);
				} else {
					mode = ShuffleMode.SEQUENTIAL;
					statusString = getString(R.string.audio_shuffle_is_off);
				}
				break;
			}
			case R.id.indicator_repeat_box: {
				String statusString = null;
				// The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, and
				// setRepeatMode stores and toasts each step; with no playlist the cycle starts
				// from OFF.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

				switch (repeatMode) {
				case OFF:
					repeatMode = RepeatMode.ONE_TRACK;
					statusString = getString(R.string.repeating_current_song);
					setRepeatMode(repeatMode, statusString);
					break;
				case ONE_TRACK:
					repeatMode = RepeatMode.ALL_TRACKS;
					statusString = getString(R.string.repeating_all_songs);
					setRepeatMode(repeatMode, statusString);
					break;
				case ALL_TRACKS:
					repeatMode = RepeatMode.OFF;
					statusString = getString(R.string.repeat_is_off);
					setRepeatMode(repeatMode, statusString);
					break;
				default:
					break;
				}
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean correctPlaylist;
		boolean handled = false;
		int id = item.getItemId();
		// -1 is treated as no row, and the event goes to the superclass.
		if (id != -1) {
			int playlistIndex = id + listOffset;
			switch (item.getGroupId()) {
			case MENU_GROUP_RINGTONE:
				if (ringtoneEnabled) {
					setAsRingtone(playlistIndex, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case MENU_GROUP_NOTIFICATION:
				if (notificationEnabled) {
					setAsRingtone(playlistIndex,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case MENU_GROUP_ALARM:
				if (alarmEnabled) {
					setAsRingtone(playlistIndex, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case MENU_GROUP_SHARE:
				// The share text comes from describeItem and falls back to the app title when it
				// is empty.
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(playlistIndex);
						if (audioItem != null) {
							String contentText = describeItem(audioItem);
							if (contentText.length() == 0) {
								contentText = getString(
										R.string.listening_to,
										ActionBarHelper.getAppTitle(this,
												themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, contentText);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				handled = true;
				break;
			case MENU_GROUP_TRACK_INFO: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(playlistIndex);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// Stored before showDialog so that onPrepareDialog for
						// DOWNLOAD_TRACK_INFO_DIALOG can start the right metadata task for this
						// item.
						gettingTrackInfoItem = audioItem;
						showDialog(DOWNLOAD_TRACK_INFO_DIALOG);
					}
				}
				handled = true;
				break;
			}
			case MENU_GROUP_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(playlistIndex);
					// Only remote items that are not live streams are downloaded. With the cache
					// service bound it is called directly; otherwise an intent starts the service
					// with AUTOPLAY true, and AudioCacheServiceReceiver plays the file when that
					// broadcast comes back.
					if (audioItem != null && audioItem.isRemote()) {
						boolean isStream = audioItem.getTrackType().isLiveStream();
						if (!isStream) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false,
										true);
							} else {
								Intent downloadIntent = new Intent(
										"com.welrevan.QuranAmharicMP3Translation.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								downloadIntent
										.putExtra(
												"com.welrevan.QuranAmharicMP3Translation.extra.FROM_URI",
												audioItem.getUri());
								downloadIntent
										.putExtra(
												"com.welrevan.QuranAmharicMP3Translation.extra.AUTOPLAY",
												true);
								startService(downloadIntent);
							}
						}
					}
				}
				handled = true;
				break;
			case MENU_GROUP_DOWNLOAD:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(playlistIndex);
					// Same as download-and-play, but the intent sets AUTOPLAY false, so a finished
					// download does not start playback.
					if (audioItem != null && audioItem.isRemote()) {
						boolean isStream = audioItem.getTrackType().isLiveStream();
						if (!isStream) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false,
										false);
							} else {
								Intent downloadIntent = new Intent(
										"com.welrevan.QuranAmharicMP3Translation.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								downloadIntent
										.putExtra(
												"com.welrevan.QuranAmharicMP3Translation.extra.FROM_URI",
												audioItem.getUri());
								downloadIntent
										.putExtra(
												"com.welrevan.QuranAmharicMP3Translation.extra.AUTOPLAY",
												false);
								startService(downloadIntent);
							}
						}
					}
				}
				handled = true;
				break;
			case MENU_GROUP_CANCEL_DOWNLOAD:
				// Cancelling needs the bound service; there is no intent path for it here.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(playlistIndex);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				handled = true;
				break;
			case MENU_GROUP_STREAM: {
				playTrack(playlistIndex);
				handled = true;
				break;
			}
			case MENU_GROUP_PLAY: {
				playTrack(playlistIndex);
				handled = true;
				break;
			}
			case MENU_GROUP_PAUSE:
				// Pause and stop only act when the service plays this playlist and the chosen row
				// is its current track; otherwise the selection does nothing.
				correctPlaylist = audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist());
				if (correctPlaylist && playlist.isCurrentIndex(playlistIndex)) {
					audioService.setPlayerType(2);
					audioService.setAutoAdvance(true);
					Intent svcIntent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(svcIntent);
				}
				handled = true;
				break;
			case MENU_GROUP_STOP:
				correctPlaylist = audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist());
				if (correctPlaylist && playlist.isCurrentIndex(playlistIndex)) {
					audioService.setPlayerType(2);
					audioService.setAutoAdvance(true);
					Intent svcIntent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(svcIntent);
				}
				handled = true;
				break;
			case MENU_GROUP_REWIND:
				// For the playing row, rewind seeks to 0 and also resets the saved cache progress.
				// For any other row it only resets the saved progress, so the next playTrack sends
				// SEEK_TO 0.
				if (audioService != null && playlist != null) {
					boolean needsUpdate = false;
					correctPlaylist = playlist.isSamePlaylist(audioService
							.getPlaylist());
					if (correctPlaylist && playlist.isCurrentIndex(playlistIndex)) {
						needsUpdate = true;
						audioService.setPlayerType(2);
						audioService.setAutoAdvance(true);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(
									playlist.getItemUri(playlistIndex), 0);
						}
					} else if (audioCacheService != null) {
						needsUpdate = true;
						audioCacheService
								.setProgress(playlist.getItemUri(playlistIndex), 0);
					}
					if (needsUpdate) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			case MENU_GROUP_DELETE: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(playlistIndex);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(audioItem.getUri());
						} else {
							Intent deleteIntent = new Intent(
									"com.welrevan.QuranAmharicMP3Translation.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							deleteIntent
									.putExtra(
											"com.welrevan.QuranAmharicMP3Translation.extra.FROM_URI",
											audioItem.getUri());
							startService(deleteIntent);
						}
					}
				}
				handled = true;
				break;
			}
			default:
				return super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Sets up the action bar, background and list, restores the track-info and status state
		// from the bundle, then gets the playlist. If PlaylistManager is idle, an expandable
		// playlist is requested from it asynchronously and a fixed one is built at once from the
		// resource arrays. If the manager is busy, only the expandable flag and the spinner are
		// set, and PlaylistManagerReceiver delivers the result.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false,
					titleHelper.getTitle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar,
					themeId);
		}

		ListView listView = getListView();
		// Registering the list makes long presses call onCreateContextMenu with the
		// AdapterContextMenuInfo it casts.
		registerForContextMenu(listView);

		backgroundView = (ImageView) findViewById(R.id.background_image);

		if (backgroundView != null) {
			ImageLoader
					.loadImage(backgroundView, getResources(), R.drawable.podcast17862_background_image);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);

		if (backgroundFrosting != null) {
			// Semi-transparent grey laid over the background image.
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}
		// Stays true unless a track-info download was in progress, and that case forces a max age
		// of 0 below.
		boolean isInstanceStateEmpty = true;
		if (savedInstanceState != null) {// non-null when recreating due to
											// orientation change.
			showingTrackInfo = savedInstanceState
					.getBoolean(SHOWING_TRACK_INFO_STATE_KEY);
			lastBadHtml = savedInstanceState
					.getString(LAST_BAD_7_HTML_STATE_KEY);
			gettingTrackInfoItem = (AudioItem) savedInstanceState
					.getParcelable(GETTING_TRACK_INFO_STATE_KEY);
			if (gettingTrackInfoItem != null) {
				isInstanceStateEmpty = false;
			}
			trackInfoTitle = savedInstanceState
					.getString(TRACK_INFO_TITLE_STATE_KEY);
			trackInfoAlbum = savedInstanceState
					.getString(TRACK_INFO_ALBUM_STATE_KEY);
			trackInfoArtist = savedInstanceState
					.getString(TRACK_INFO_ARTIST_STATE_KEY);
			trackInfoYear = savedInstanceState
					.getString(TRACK_INFO_YEAR_STATE_KEY);
			trackInfoShoutcast = savedInstanceState
					.getString(TRACK_INFO_SHOUTCAST_STATE_KEY);
			trackInfoDescription = savedInstanceState
					.getString(TRACK_INFO_DESCRIPTION_STATE_KEY);
			trackInfoScrollY = savedInstanceState.getInt(
					TRACK_INFO_SCROLL_Y_STATE_KEY, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT_STATE_KEY);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState
					.getBoolean(START_PROGRESS_WHEN_READY_STATE_KEY);
			needRefreshAction = savedInstanceState
					.getBoolean(NEED_REFRESH_ACTION_STATE_KEY);
			playlistExpandable = savedInstanceState
					.getBoolean(PLAYLIST_IS_EXPANDABLE_STATE_KEY);
		}

		needsPlaylistSync = false;
		if (!Podcast17862_PlaylistManager
				.isLoading(this)) {
			playlistExpandable = Playlist
					.isExpandable(this,
							R.array.Podcast17862_track_types,
							R.array.Podcast17862_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 0 when restoring a track-info dialog or a pending info download, and one day in
				// milliseconds on a normal start.
				long maxAgeMillisecs = showingTrackInfo
						|| !isInstanceStateEmpty ? 0 : DateUtils.DAY_IN_MILLIS;
				loadPlaylistWithMaxAge(maxAgeMillisecs);
			} else {
				// Not expandable: the playlist comes straight from the four resource arrays and is
				// shown at once.
				playlist = new PlaylistExpander(
						this)
						.setPath(
								"Podcast17862"
										+ "/podcast_playlist_560261_495624_17862")
						.addTracks(this,
								R.array.Podcast17862_track_files,
								R.array.Podcast17862_track_titles,
								R.array.Podcast17862_track_descriptions,
								R.array.Podcast17862_track_types)
						.setExpandMode(ExpandMode.MANUAL)
						.setShuffleMode(getShuffleMode())
						.setRepeatMode(RepeatMode.OFF)
						.setDetailActivity("com.welrevan.QuranAmharicMP3Translation.Podcast17862_Episode")
						.build();
				updatePlaylistView(listView);
			}
		} else {
			// While the manager is busy, a fresh start computes expandability again, and a
			// recreated activity keeps the values read from the bundle.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist
						.isExpandable(this,
								R.array.Podcast17862_track_types,
								R.array.Podcast17862_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Podcast17862_PlaylistManager.isExpanding(this)) {
				// Shows the spinner now, or defers it through startProgressWhenReady until the
				// menu exists.
				showRefreshProgress();
			}
		}

		// The hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycleHelper.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));
		ActionBarHelper3.init(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Picks entries from the row's state. For remote items that are not cached, the download,
		// cancel, stream, pause, stop and rewind entries depend on the cache status and on whether
		// the service plays this row. For local or cached items, play, pause, stop, rewind and
		// delete depend on the playlist's player state. Track info is always added for a valid row
		// and share while shareEnabled is set; with no bound cache service only those two appear.
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int playlistIndex = listOffset + info.position;

		if (playlist != null && playlist.isValidIndex(playlistIndex)) {
			AudioItem playlistItem = playlist.getItem(playlistIndex);
			if (playlistItem != null) {
				menu.setHeaderTitle(playlistItem.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (audioCacheService != null) {
				if (playlistItem != null && playlistItem.isRemote()
						&& !playlistItem.isLocalFile()
						&& !audioCacheService.hasFile(playlistItem.getUri())) {
					if (downloadEnabled) {
						String uri = playlistItem.getUri();
						boolean canStartDownload = false;
						if (audioCacheService != null) {
							CacheStatus status = audioCacheService
									.getStatus(uri);
							// Download needs a status other than QUEUED, DOWNLOADING, DOWNLOADED
							// and PLAYING; download-and-play is also hidden while STREAMING.
							canStartDownload = status != CacheStatus.QUEUED
									&& status != CacheStatus.DOWNLOADING
									&& status != CacheStatus.DOWNLOADED
									&& status != CacheStatus.PLAYING;
						}
						if (canStartDownload) {
							if (audioCacheService.getStatus(playlistItem
									.getUri()) != CacheStatus.STREAMING) {
								menu.add(
										MENU_GROUP_DOWNLOAD_AND_PLAY,
										info.position,
										0,
										R.string.audio_context_menu_download_and_play);
							}
							menu.add(MENU_GROUP_DOWNLOAD, info.position, 0,
									R.string.audio_context_menu_download);
						}
					}
					String uri = playlistItem.getUri();
					boolean canCancelDownload = false;
					if (audioCacheService != null) {
						canCancelDownload = audioCacheService
								.getStatus(uri) == CacheStatus.DOWNLOADING;
					}
					if (canCancelDownload) {
						menu.add(
								MENU_GROUP_CANCEL_DOWNLOAD,
								info.position,
								0,
								R.string.audio_context_menu_cancel_download);
					}
					String url = playlistItem.getUri();
					boolean canStream = false;
					if (audioCacheService != null) {
						CacheStatus status = audioCacheService
								.getStatus(url);
						// Stream is offered unless the item is already streaming, downloading,
						// downloaded or playing.
						canStream = status != CacheStatus.STREAMING
								&& status != CacheStatus.DOWNLOADING
								&& status != CacheStatus.DOWNLOADED
								&& status != CacheStatus.PLAYING;
					}
					if (canStream) {
						menu.add(MENU_GROUP_STREAM, info.position, 0,
								R.string.audio_context_menu_stream);
					}
					// correctPlaylist means the service holds this playlist and this row is its
					// current index.
					boolean correctPlaylist = audioService != null
							&& playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(playlistIndex);
					if (correctPlaylist && audioService.isPlaying()) {
						menu.add(MENU_GROUP_PAUSE, info.position, 0,
								R.string.audio_context_menu_pause);
					}
					if (correctPlaylist
							&& (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(MENU_GROUP_STOP, info.position, 0,
								R.string.audio_context_menu_stop);
						// Rewind appears when the service position is past 0, or, for other rows,
						// when the cache has saved progress for the item.
						if (audioService != null
								&& audioService.getPosition() > 0) {
							menu.add(MENU_GROUP_REWIND, info.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getProgress(playlistItem
							.getUri()) > 0) {
						menu.add(MENU_GROUP_REWIND, info.position, 0,
								R.string.audio_context_menu_rewind);
					}
				} else {
					boolean correctPlaylist = audioService != null
							&& playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(playlistIndex);
					PlayerState state = playlist.getPlayerState();
					// Play is offered unless this row is the current one and the state is Playing.
					if (!correctPlaylist || state != PlayerState.Playing) {
						menu.add(MENU_GROUP_PLAY, info.position, 0,
								R.string.audio_context_menu_play);
					}
					if (correctPlaylist) {
						if (state == PlayerState.Playing
								|| state == PlayerState.Preparing) {
							menu.add(MENU_GROUP_PAUSE, info.position, 0,
									R.string.audio_context_menu_pause);
						}
						if (state != PlayerState.Stopped) {
							menu.add(MENU_GROUP_STOP, info.position, 0,
									R.string.audio_context_menu_stop);
						}
						if (audioService != null
								&& audioService.getPosition() > 0) {
							menu.add(MENU_GROUP_REWIND, info.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getProgress(playlistItem
							.getUri()) > 0) {
						menu.add(MENU_GROUP_REWIND, info.position, 0,
								R.string.audio_context_menu_rewind);
					}
					if (playlistItem != null
							&& audioCacheService
									.hasFile(playlistItem.getUri())) {
						menu.add(MENU_GROUP_DELETE, info.position, 0,
								R.string.audio_context_menu_delete);
					}
				}
			}
			menu.add(MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			if (shareEnabled) {
				menu.add(MENU_GROUP_SHARE, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/** {@inheritDoc} */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		ProgressDialog progressDialog = null;
		String message = null;

		switch (id) {
		case TRACK_INFO_DIALOG:
			// The view is inflated once here; onPrepareDialog fills it each time the dialog is
			// shown.
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new Podcast17862$DialogOkListener(this))
					.setOnCancelListener(
							new Podcast17862$DialogCancelListener(this))
					.create();

			break;
		case DOWNLOAD_TRACK_INFO_DIALOG:
			// Indeterminate progress while metadata loads; its cancel listener handles the user
			// backing out.
			progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			message = getString(R.string.getting_track_info);
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(true);
			progressDialog
					.setOnCancelListener(new Podcast17862$ProgressCancelListener(
							this));

			break;
		case ABOUT_DIALOG: {
			dialog = DialogFactory.create(this);
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.podcast_list_options_menu, menu);
		// When shareMenuEnabled is false the share item is removed, so the share case in
		// onOptionsItemSelected only runs when it is enabled.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(menuInflater, menu, true);

		// The refresh item exists only for expandable playlists, and a spinner requested earlier
		// is shown now that the item can be found.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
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
		// Cancels any running metadata task and drops the references to the item and the service.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackInfoItem = null;
		audioService = null;
		if (backgroundView != null) {
			// Detaches the drawables from the background view before dropping it.
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position,
			long id) {
		int adjustedPosition = position + listOffset;
		// Negative only if listOffset moves it below 0, and then no episode screen opens.
		if (adjustedPosition >= 0) {
			Intent intent = new Intent(this, Podcast17862_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", adjustedPosition);
			// The playlist is published through PlaylistManager before the episode screen starts
			// with TRACK_INDEX, and CLEAR_TOP reuses an existing episode screen in the task.
			Podcast17862_PlaylistManager.setCurrentPlaylist(playlist);
			ActivityLifecycleHelper.runWithTransition(this,
					new IntentRunnable(this, intent));
		}
		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop: {
			if (audioService != null) {
				final Intent svcIntent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(svcIntent);
			}
			handled = true;
			break;
		}
		case R.id.preferences: {
			Intent prefIntent = new Intent(this, PodcastPreferences.class);
			startActivity(prefIntent);
			handled = true;
			break;
		}
		case R.id.refresh: {
			// Saves the scroll position first, because the expansion replaces the playlist and
			// redraws the list.
			savePlaybackState();// store for different playlist
			expandPlaylist();
			handled = true;
			break;
		}
		case R.id.share: {
			Intent intent = createShareIntent();
			startActivity(intent);
			handled = true;
			break;
		}
		case R.id.shuffle_mode_on: {
			ShuffleMode mode = ShuffleMode.SHUFFLE;
			break;
		}
		case R.id.shuffle_mode_off: {
			ShuffleMode mode = ShuffleMode.SEQUENTIAL;
			break;
		}
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			// Opens the episode screen on the current track only when the service holds this
			// playlist and a track is current; otherwise a toast appears.
			if (playlist != null && audioService != null) {
				boolean playbackStarted = playlist
						.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				if (playbackStarted && currentTrack != -1) {
					Intent intent = new Intent(this, Podcast17862_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", currentTrack);
					Podcast17862_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(intent);
				} else {
					Toast.makeText(this, R.string.no_current_track,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.no_current_track,
						Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;
		default:
		}
		// Unhandled items go to ActionBarHelper, then to the superclass.
		return handled || ActionBarHelper.onMenuItemSelected(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// Saved on every pause so that updatePlaylistView can restore the scroll position on
		// return.
		savePlaybackState();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		AudioItem item = null;

		switch (id) {
		case TRACK_INFO_DIALOG: {
			// Each section (artist, album, year, Shoutcast, description) shows its heading,
			// divider and text only when its field is non-empty; otherwise all three are GONE, so
			// the empty artist, album and year from fillTrackInfo hide those sections.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					// Title
					TextView titleView = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (titleView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleView.setText(trackInfoTitle);
						} else {
							// An empty or missing title shows the track_has_no_title string.
							titleView.setText(getString(R.string.track_has_no_title));
						}
					}
					// Artist
					View headingView = trackInfoView
							.findViewById(R.id.artist_heading);
					View lineView = trackInfoView.findViewById(R.id.artist_line);
					View infoView = trackInfoView.findViewById(R.id.artist_text);
					TextView detailView = (TextView) infoView;
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (detailView != null) {
							detailView.setText(trackInfoArtist);
							detailView.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (detailView != null) {
							detailView.setVisibility(View.GONE);
						}
					}
					// Album
					headingView = trackInfoView.findViewById(R.id.album_heading);
					lineView = trackInfoView.findViewById(R.id.album_line);
					infoView = trackInfoView.findViewById(R.id.album_text);
					detailView = (TextView) infoView;
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (detailView != null) {
							detailView.setText(trackInfoAlbum);
							detailView.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (detailView != null) {
							detailView.setVisibility(View.GONE);
						}
					}
					// Year
					headingView = trackInfoView.findViewById(R.id.year_heading);
					lineView = trackInfoView.findViewById(R.id.year_line);
					infoView = trackInfoView.findViewById(R.id.year_text);
					detailView = (TextView) infoView;
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (detailView != null) {
							detailView.setText(trackInfoYear);
							detailView.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (detailView != null) {
							detailView.setVisibility(View.GONE);
						}
					}
					// Shoutcast info
					headingView = trackInfoView
							.findViewById(R.id.shoutcast_heading);
					lineView = trackInfoView.findViewById(R.id.shoutcast_line);
					infoView = trackInfoView.findViewById(R.id.shoutcast_text);
					detailView = (TextView) infoView;
					if (trackInfoShoutcast != null
							&& trackInfoShoutcast.length() > 0) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (detailView != null) {
							detailView.setText(trackInfoShoutcast);
							detailView.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (detailView != null) {
							detailView.setVisibility(View.GONE);
						}
					}
					// Description
					headingView = trackInfoView
							.findViewById(R.id.description_heading);
					lineView = trackInfoView.findViewById(R.id.description_line);
					infoView = trackInfoView.findViewById(R.id.description_text);
					detailView = (TextView) infoView;
					if (trackInfoDescription != null
							&& trackInfoDescription.length() > 0) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (detailView != null) {
							detailView.setText(trackInfoDescription);
							detailView.setVisibility(View.VISIBLE);
							final ScrollView scrollView = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);
							// Posting delays the scroll work until the view has been laid out.
							if (scrollView != null) {
								scrollView
										.post(new Podcast17862$ScrollRunnable(
												this, scrollView));
							}
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (detailView != null) {
							detailView.setVisibility(View.GONE);
						}
					}
				}
			}

			break;
		}
		case DOWNLOAD_TRACK_INFO_DIALOG:
			// Picks the lookup by item: a live stream not marked bad gets a LookupTask, and a bad
			// one gets empty Shoutcast info at once. Files use AssetMetadataTask for assets and
			// FileMetadataTask otherwise, and trackInfoTask is set before execute so a task counts
			// as running.
			item = gettingTrackInfoItem;
			if (item != null) {
				boolean isStream = item.getTrackType().isLiveStream();
				if (isStream) {
					if (isNewHtml(item.getUri())) {
						gettingTrackInfoItem = item;
						Podcast17862$StreamInfoCallback streamCallback = new Podcast17862$StreamInfoCallback(
								this, item);
						LookupTask task = new LookupTask(streamCallback);
						trackInfoTask = task;
						task.execute(item.getUri());
					} else {
						loadTrackInfo(item, ShoutcastInfo.empty());
					}
				} else {
					gettingTrackInfoItem = item;
					Podcast17862$LoadCallback loadCallback = new Podcast17862$LoadCallback(
							this, item);
					if (item.isAsset()) {
						AssetMetadataTask task = new AssetMetadataTask(
								loadCallback);
						trackInfoTask = task;
						try {
							// Asset names are relative to the playlist folder, e.g. folder "pod"
							// and URI "a.mp3" open "pod/a.mp3"; a null or empty folder uses the
							// URI alone.
							String filename = item.getUri();
							String assetFolder = playlist != null ? playlist.getFolder() : null;
							if (assetFolder != null && !"".equals(assetFolder)) {
								filename = assetFolder + "/" + filename;
							}
							task.execute(getAssets().openFd(filename));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							gettingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new Podcast17862$ErrorRunnable(this, item));
							}
						}
					} else {
						FileMetadataTask task = new FileMetadataTask(loadCallback);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// With no stored item, for example after recreation without one, NoItemRunnable is
				// posted instead.
				if (handler != null) {
					handler.post(new Podcast17862$NoItemRunnable(this));
				}
			}
			break;
		case ABOUT_DIALOG: {
			break;
		}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		boolean handled = false;

		// goto-current-track is visible only while the service holds this playlist and it has a
		// current track, the same check onOptionsItemSelected makes.
		MenuItem gotoCurrentMenuItem = menu.findItem(R.id.goto_current_track);
		if (gotoCurrentMenuItem != null) {
			boolean playing = false;
			if (playlist != null && audioService != null) {
				playing = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				gotoCurrentMenuItem
						.setVisible(playing && currentTrack != -1);
			} else {
				gotoCurrentMenuItem.setVisible(false);
			}
		}

		return handled || super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads an expandable playlist based on the manager's last status: EXPANDED expands
		// again from resources, SAVED reloads the file with a one-day max age, and any other
		// status does nothing.
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();

			PlaylistStatus status = Podcast17862_PlaylistManager
					.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylistWithMaxAge(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, which gives it back to the list view.
		listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set during a configuration change and cleared in the next onPause.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Saves each track-info field and flag so that onCreate can rebuild the dialog state; the
		// scroll offset is saved only while the dialog is showing.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable(LIST_STATE_KEY, listState);
		if (gettingTrackInfoItem != null) {
			savedInstanceState.putParcelable(GETTING_TRACK_INFO_STATE_KEY,
					gettingTrackInfoItem);
		}
		savedInstanceState.putString(LAST_BAD_7_HTML_STATE_KEY, lastBadHtml);
		savedInstanceState.putBoolean(SHOWING_TRACK_INFO_STATE_KEY,
				showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt(TRACK_INFO_SCROLL_Y_STATE_KEY,
						trackInfoScrollY);
			}
		}
		savedInstanceState.putString(TRACK_INFO_TITLE_STATE_KEY,
				trackInfoTitle);
		savedInstanceState
				.putString(TRACK_INFO_ALBUM_STATE_KEY, trackInfoAlbum);
		savedInstanceState.putString(TRACK_INFO_ARTIST_STATE_KEY,
				trackInfoArtist);
		savedInstanceState.putString(TRACK_INFO_YEAR_STATE_KEY, trackInfoYear);
		savedInstanceState.putString(TRACK_INFO_SHOUTCAST_STATE_KEY,
				trackInfoShoutcast);
		savedInstanceState.putString(TRACK_INFO_DESCRIPTION_STATE_KEY,
				trackInfoDescription);
		savedInstanceState.putBoolean(START_PROGRESS_WHEN_READY_STATE_KEY,
				startProgressWhenReady);
		savedInstanceState.putBoolean(NEED_REFRESH_ACTION_STATE_KEY,
				needRefreshAction);
		savedInstanceState.putBoolean(PLAYLIST_IS_EXPANDABLE_STATE_KEY,
				playlistExpandable);
		savedInstanceState.putString(STATUS_TEXT_STATE_KEY, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);
		// Rebinds and re-registers on each start, because onStop tears all of it down.
		playMode = PodcastPreferences.getDefaultPlayMode(this);
		bindAudioService();
		// The cache service is bound once, and the flags stop a second bind from a repeated
		// onStart before the connection arrives.
		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;
			bindService(
					new Intent(
							"com.welrevan.QuranAmharicMP3Translation.AudioCache.action.START",
							null, this, AudioCacheService.class),
					cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered once per start; onStop unregisters it and sets
		// it to null, so the next onStart registers a fresh one.
		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.DELETED");
			filter.addAction("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.LOADED");
			filter.addAction("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.ERROR");
			// The DEFAULT category in the filter does not stop broadcasts that carry no categories
			// from matching.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast17862$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.welrevan.QuranAmharicMP3Translation.broadcast.STATE_CHANGED");
			filter.addAction("com.welrevan.QuranAmharicMP3Translation.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.welrevan.QuranAmharicMP3Translation.broadcast.POSITION_CHANGED");
			filter.addAction("com.welrevan.QuranAmharicMP3Translation.broadcast.TRACK_CHANGED");
			filter.addAction("com.welrevan.QuranAmharicMP3Translation.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast17862$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.welrevan.QuranAmharicMP3Translation.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.welrevan.QuranAmharicMP3Translation.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast17862$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.welrevan.QuranAmharicMP3Translation.Podcast17862.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.welrevan.QuranAmharicMP3Translation.Podcast17862.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.welrevan.QuranAmharicMP3Translation.Podcast17862.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.welrevan.QuranAmharicMP3Translation.Podcast17862.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.welrevan.QuranAmharicMP3Translation.Podcast17862.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Podcast17862$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves an expandable playlist unless the manager is already saving.
		if (playlistExpandable && !Podcast17862_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		// Unbinds when a bind is done or still pending, then clears both flags so that onStart
		// binds again.
		if (serviceBound || bindingPending) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindingPending = false;
		}
		PlaylistListAdapter adapter = (PlaylistListAdapter) getListAdapter();
		if (adapter != null) {
			// The adapter loses the cache service before that service is unbound.
			adapter.setCacheService(null);
		}
		if (cacheServiceBound || cacheServiceBinding) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
		}
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Drops the cached views; setTrackTitle looks its view up again, and AudioServiceReceiver
		// skips position updates while the seek bar is null.
		trackTitleView = null;
		progressSeekBar = null;
		hideRefreshProgress();
		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	final void hideRefreshProgress() {
		// Also clears the deferred request, so onCreateOptionsMenu will not start the spinner.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	final void savePlaylist() {
		// The playlist is published as PlaylistManager's static current playlist before the SAVE
		// intent is started, and the intent itself carries only the filename.
		Intent intent = new Intent(
				"com.welrevan.QuranAmharicMP3Translation.Podcast17862.PlaylistManager.action.SAVE",
				null, this, Podcast17862_PlaylistManager.class);
		intent.putExtra(
				"com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.FILENAME",
				"Podcast17862_playlist.json");
		Podcast17862_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private Intent createShareIntent() {
		// For a stream, the text is the now-playing name (unless it equals the no_track string)
		// plus the current item's URI; otherwise it is describeItem of the current track, and with
		// neither, the app title. E.g. stream name "X" gives listening_to("X"), a space, then the
		// URI.
		String contentText = "";
		if (audioService != null && audioService.isPlayingStream()) {
			String streamName = audioService.getNowPlayingText();
			if (streamName != null
					&& streamName.length() > 0
					&& !streamName
							.equals(getString(R.string.no_track))) {
				contentText = getString(R.string.listening_to, streamName);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				if (contentText.length() > 0) {
					contentText += " ";
				}
				contentText += audioItem.getUri();
			}
		} else if (playlist != null
				&& playlist.getCurrentIndex() != -1) {
			contentText = describeItem(playlist.getCurrentItem());
		}
		if (contentText.length() == 0) {
			contentText = getString(R.string.listening_to,
					ActionBarHelper.getAppTitle(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, contentText);
		return intent;
	}

	void setCurrentTimeText(String text) {
		// Looked up on first use, and the reference is kept afterwards.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	void startTrackInfoLoader() {
		// Called by AudioCacheServiceReceiver when the cache file loads, and onStop cancels the
		// loader.
		trackInfoLoader = new TrackInfoLoader2(this);
		if (trackInfoLoader != null) {
			trackInfoLoader.execute(new Void[0]);
		}
	}

	final void bindAudioService() {
		// Checks both flags, so calls from onStart and from the cache receiver bind only once; the
		// START intent carries player type 2 like the other service intents.
		if (!serviceBound && !bindingPending) {
			bindingPending = true;
			Intent intent = new Intent(
					"com.welrevan.QuranAmharicMP3Translation.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra(
					"com.welrevan.QuranAmharicMP3Translation.extra.PLAYER_TYPE",
					2);
			bindService(intent, audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	private void showRefreshProgress() {
		// If the refresh item is not built yet, the request is kept in startProgressWhenReady and
		// onCreateOptionsMenu shows it later.
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}
}
