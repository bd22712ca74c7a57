/*
 * Shows the radio playlist as a list with play, pause and stop controls and drives playback by
 * sending intents to AudioService, which it binds in onStart and unbinds in onStop. The playlist
 * is built directly from resource arrays or, when Playlist.isExpandable says so, loaded, expanded
 * and saved through Radio160319_PlaylistManager, whose results return as broadcasts to
 * Radio160319$PlaylistManagerReceiver. Audio service broadcasts reach
 * Radio160319$AudioServiceReceiver, which calls back into the package-private helpers here. Most
 * controls act on the service only while isPlaylistPlaying finds the same playlist in it. Track
 * details are gathered behind a progress dialog and shown in a second dialog whose fields survive
 * recreation through the saved-state bundle.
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
import android.graphics.Color;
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
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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
 * List activity that shows the radio playlist, plays its tracks through {@link AudioService}
 * and shows the playback controls.
 */	
public class Radio160319 extends SherlockListActivity implements View.OnClickListener {
	// player type passed to AudioService by this activity
	static final int PLAYER_TYPE_RADIO = 3;

	private static boolean mRadioPlayer = true;
	/**
	 * Static, so every instance shares one helper; onCreate asks it for the action bar title.
	 */
	private static ActionBarHelper2 sTitleHelper = new ActionBarHelper2();
	
	/**
	 * -1 means not yet resolved; onCreate fills it once from ActionBarHelper, and it is then
	 * reused for theme refreshes in onStart and for the app title in share texts.
	 */
	int themeId = -1;
	/**
	 * Replaced in each onStart by the default play mode from PodcastPreferences.
	 */
	private PlayMode mPlaymode = PlayMode.STREAM;

	// playlist and expansion
	private boolean mPlaylistExpandable;
	/**
	 * When true, restoreListPosition may start track 0 for a service with nothing to play and then
	 * clears it; onCreate resets it to false.
	 */
	boolean mNeedsPlaylistRefresh;
	private boolean mRetainingInstance;
	/**
	 * List scroll state taken from the saved bundle and applied once in onResume, then cleared.
	 */
	private Parcelable mSavedListState;
	/**
	 * Added to adapter positions to get playlist indices in click and context-menu handling; while
	 * it is 0 the two coincide.
	 */
	private int listOffset;
	/**
	 * The list's playlist; the playlist manager receiver replaces it, and syncPlaylistWithService
	 * and isPlaylistPlaying match it against the service's playlist.
	 */
	Playlist mPlaylist;
	PlaylistLoadTask mPlaylistLoadTask;
	private Radio160319$PlaylistManagerReceiver mPlaylistManagerReceiver;

	// dialogs
	private static final int CREDITS_DIALOG = 0;
	/**
	 * Dialog ids passed to showDialog, built in onCreateDialog and filled in onPrepareDialog.
	 */
	static final int TRACK_INFO_DIALOG = 2;
	static final int GET_TRACK_INFO_DIALOG = 3;
	
	/**
	 * Created on first use by showToast and reused for later messages.
	 */
	private Toast mToast = null;
	/**
	 * Set only in onCreateOptionsMenu when the refresh action is kept; while null,
	 * showRefreshProgress records the request in mProgressPending instead.
	 */
	private MenuItem mRefreshMenuItem;
	/**
	 * True when a spinner was requested before the refresh item existed; onCreateOptionsMenu shows
	 * it then, and the flag is kept in the saved bundle.
	 */
	private boolean mProgressPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; onCreate sets it for expandable
	 * playlists.
	 */
	private boolean mNeedRefreshAction;
	
	// other stuff
	boolean mServiceBound = false;
	/**
	 * Set as soon as bindService is called, before any connection arrives; with mServiceBound it
	 * keeps onStart and playTrack from binding twice and tells onStop to unbind.
	 */
	private boolean mServiceBindRequested = false;
	/**
	 * Feature switches checked both when building the context menu and when handling its items.
	 */
	private boolean mRingtoneEnabled = false;
	private boolean mNotificationSoundEnabled = false;
	private boolean mAlarmSoundEnabled = false;
	private boolean mShareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of wiring a
	 * ShareActionProvider.
	 */
	private boolean mShareAvailable = false;
	boolean mTrackTitleAvailable = false;
	
	// other auxiliary variables
	private final Handler mHandler = new Handler();
	/**
	 * Stays -1 until the end of onCreate reads the display's rotation.
	 */
	private int mDisplayRotation = -1;
	
	// views
	private View mTrackInfoView;
	/**
	 * Looked up lazily by resetSeekBar and dropped in onStop; the audio service receiver checks it
	 * for null before use.
	 */
	SeekBar mSeekBar;
	TextView mCurrentTimeView;
	private TextView mTrackTitleView;
	private ImageView mBackgroundImage;
	/**
	 * Copy of the last text given to setTrackTitle, kept even when the view is missing; it is
	 * saved in the bundle and compared with the no_track string by the audio service receiver.
	 */
	String mStatusText;

	// buttons
	private ImageButton mPlayButton;
	private ImageButton mPauseButton;
	private ImageButton mStopButton;
	
	// service-related variables
	AudioService mAudioService;
	private Radio160319$AudioServiceReceiver mAudioServiceReceiver;
	boolean mPlayerReady;
	/**
	 * When null, downloads and deletions fall back to startService intents for AudioCacheService.
	 */
	AudioCacheService mAudioCacheService;
	private Radio160319$SetRingtoneReceiver mSetRingtoneReceiver;
	/**
	 * Connections handed to bindService; each is built with a reference to this activity.
	 */
	private ServiceConnection mAudioServiceConnection = new Radio160319$AudioServiceConnection(this);
	private ServiceConnection mCacheServiceConnection = new Radio160319$CacheServiceConnection(this);
	/**
	 * Started and stopped through startProgressTicker and stopProgressTicker as the play state
	 * changes.
	 */
	ProgressTicker mProgressTicker = new ProgressTicker(new ProgressTickCallback(this));
	/**
	 * Posted one second ahead by refreshNowPlaying while the service is playing.
	 */
	Runnable mUpdateTimeRunnable = new UpdateTimeRunnable(this);

	// track info
	boolean mShowingTrackInfo;
	/**
	 * Scroll offset of the track info dialog, saved only while the dialog is showing and restored
	 * with a default of 0.
	 */
	int mTrackInfoScrollY;
	/**
	 * Texts for the track info dialog's sections; a null or empty value hides its section in
	 * onPrepareDialog.
	 */
	String mTrackInfoTitle;
	String mTrackInfoAlbum;
	String mTrackInfoArtist;
	String mTrackInfoYear;
	String mTrackInfoShoutcast;
	String mTrackInfoDescription;
	/**
	 * Item whose details are being fetched; it is saved in the bundle, and its presence there
	 * counts as restoring the track info dialog.
	 */
	AudioItem mPendingTrackItem;
	/**
	 * Task fetching track details; postTrackInfo clears it and onDestroy cancels it.
	 */
	LoadTask mTrackInfoLoader;
	/**
	 * Declared volatile, so a value stored on another thread is seen when isNewHtml compares
	 * against it.
	 */
	volatile String mLastBad7Html;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private TrackInfoTask mTrackInfoTask;

	// Dialog save state
	private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
	/**
	 * Bundle keys shared by onSaveInstanceState and onCreate; changing a value loses state saved
	 * under the old one.
	 */
	private static final String LAST_BAD_7_HTML_KEY = "LastBad7Html";
	private static final String SHOWING_TRACK_INFO_DIALOG_KEY = "ShowingTrackInfo";
	private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
	private static final String PROGRESS_PENDING_KEY = "StartProgressWhenActionReady";
	private static final String REFRESH_ACTION_NEEDED_KEY = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
	private static final String STATUS_TEXT_KEY = "StatusText";

	/**
	 * Passed as the FILENAME extra on every LOAD, SAVE and EXPAND request, so all three work on
	 * the same stored playlist.
	 */
	private static final String PLAYLIST_MANAGER_FILE = "Radio160319_playlist.json";

	/**
	 * Static so the audio service receiver can format seek positions without an instance; it only
	 * delegates to TimeFormatter.
	 */
	static String formatPosition(int position) {
		return TimeFormatter.formatTime(position);
	}

	/**
	 * Builds the share text for one item: the title with whichever of artist, album and year are
	 * present in parentheses, plus the URI for remote items, or just the URI when the title is
	 * empty. For title "T", artist "A", no album and year "Y" the text is "T (A, Y)"; with only an
	 * album "B" it is "T (B)". A null item gives an empty text, and the result is always wrapped
	 * in the listening_to string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String text;
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					String details = text + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					}
					else if (hasAlbum) {
						details = details + album;
						if (hasYear) {
							details = details + ", " + year;
						}
					}
					else if (hasYear) {
						details = details + year;
					}
					text = details + ")";
				}
				if (item.isRemote()) {
					if (text.length() > 0) {
						text = text + " ";
					}
					text = text + item.getUri();
				}
			}
			else {
				// Without a title the URI alone is used, and an item with neither yields an empty
				// text.
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					text = item.getUri();
				}
				else {
					text = "";
				}
			}
		}
		else {
			text = "";
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream and, for ringtones, the device has a phone; the first failing
	 * check shows its own toast. Otherwise the item, the playlist folder and the sound type go to
	 * SetRingtoneService through startService.
	 */
	private void setTrackAsSound(int index, int soundType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (this.mPlaylist != null) {
				AudioItem item;
				if (this.mPlaylist.isValidIndex(index)) {
					item = this.mPlaylist.getItem(index);
				}
				else {
					item = null;
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
					}
					else if (!isVoiceCapable() && soundType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Intent serviceIntent = new Intent(this, SetRingtoneService.class);
						serviceIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.SetRingtoneService.AUDIO_ITEM",
								item);
						serviceIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.SetRingtoneService.AUDIO_FOLDER",
								this.mPlaylist.getFolder());
						serviceIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.SetRingtoneService.RINGTONE_TYPE",
								soundType);
						startService(serviceIntent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Binds the adapter to mPlaylist, creating it on the first call, then scrolls to the position
	 * savePlaybackPosition stored, defaulting to the top. Example: listIndex 12 and listTop -30
	 * put row 12 at the top, scrolled 30 pixels up.
	 */
	void restoreListPosition(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, this.mPlaylist));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.updatePlaylist(this.mPlaylist);
				}
			}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// A pending refresh starts track 0 when the service has no current track, or when it
			// is stopped on a different playlist; && binds tighter than ||, so a stopped service
			// on the same playlist is left alone.
			if (this.mNeedsPlaylistRefresh && this.mPlaylist != null && this.mAudioService != null) {
				boolean samePlaylist = this.mPlaylist.isSamePlaylist(this.mAudioService.getPlaylist());
				if (!this.mAudioService.hasCurrentTrack() || this.mAudioService.isStopped() && !samePlaylist) {
					playTrack(0);
				}
				this.mNeedsPlaylistRefresh = false;
			}
		}
	}

	/**
	 * Clears the loader and pending item, then hands the result to the UI thread through mHandler.
	 */
	void postTrackInfo(AudioItem item, ShoutcastInfo info) {
		this.mTrackInfoLoader = null;
		this.mPendingTrackItem = null;
		if (mHandler != null) {
			mHandler.post(new Radio160319$ShowTrackInfoRunnable(this, item, info));
		}
	}

	/**
	 * Fills the track info fields from a live-stream lookup. With real info, a song title is
	 * placed under the item title after a blank line, and the stream status, listener counts and
	 * bitrate form the station section; ShoutcastInfo.empty() is recognised by reference and
	 * treated like null. Artist, album and year are blanked so their sections stay hidden, and
	 * item is dereferenced on every path, so it must not be null.
	 */
	void updateTrackInfo(AudioItem item, ShoutcastInfo info) {
		if (info != null && info != ShoutcastInfo.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				this.mTrackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
			}
			else {
				this.mTrackInfoTitle = item.getTitle();
			}
			// Status reads online for any non-zero value; each statistic takes its own line using
			// the platform line separator.
			this.mTrackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
					.toString();
		}
		else {
			this.mTrackInfoTitle = item.getTitle();
			this.mTrackInfoShoutcast = "";
		}
		this.mTrackInfoArtist = "";
		this.mTrackInfoAlbum = "";
		this.mTrackInfoYear = "";
		this.mTrackInfoDescription = item.getDescription();
	}

	/**
	 * Applies the shuffle mode to the activity's playlist and to the service's playlist object,
	 * which may be the same one, then stores its name under PLAYLIST_MODE with a synchronous
	 * commit. Menu callers pass a null message to change the mode without a toast.
	 */
	private void setPlaylistMode(ShuffleMode mode, String message) {
		if (this.mPlaylist != null) {
			this.mPlaylist.setShuffleMode(mode);
		}
		Playlist servicePlaylist;
		if (this.mAudioService != null) {
			servicePlaylist = this.mAudioService.getPlaylist();
		}
		else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setShuffleMode(mode);
		}
		SharedPreferences preferences = getSharedPreferences(
				"com.welrevan.QuranAmharicMP3Translation.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Same pattern as setPlaylistMode, except that the service gets the mode through its own
	 * setRepeatMode and the name is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (this.mAudioService != null) {
			this.mAudioService.setRepeatMode(mode);
		}
		if (this.mPlaylist != null) {
			this.mPlaylist.setRepeatMode(mode);
		}
		SharedPreferences preferences = getSharedPreferences(
				"com.welrevan.QuranAmharicMP3Translation.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Exactly one of play and pause is visible where both exist; pause shows only when playing is
	 * true and the service holds this playlist, so another list's playback leaves play showing
	 * here.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isPlaylistPlaying();
		if (this.mPlayButton == null) {
			this.mPlayButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.mPlayButton != null) {
			if (showPause) {
				this.mPlayButton.setVisibility(View.GONE);
			}
			else {
				this.mPlayButton.setVisibility(View.VISIBLE);
			}
		}
		if (this.mPauseButton == null) {
			this.mPauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.mPauseButton != null) {
			if (showPause) {
				this.mPauseButton.setVisibility(View.VISIBLE);
			}
			else {
				this.mPauseButton.setVisibility(View.GONE);
			}
		}
	}

	static boolean isDownloadEnabled() {
		return false;
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the file the cache
	 * service maps it to exists.
	 */
	boolean isCached(String uri) {
		return this.mAudioCacheService != null && uri != null && uri.length() > 0
				&& new File(this.mAudioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * onPrepareDialog uses this to decide whether a live stream needs a fresh lookup; a null URI
	 * counts as not new, and a URI equal to mLastBad7Html gets empty info instead.
	 */
	boolean isNewHtml(String uri) {
		return uri != null && !uri.equals(this.mLastBad7Html);
	}

	/**
	 * Sets the playlist's current index first so the service receives it with setPlaylist, then
	 * starts the service's play action with the index and auto-advance off. The item comes from
	 * the adapter, so the adapter must already be set; without a service the call only moves the
	 * index.
	 */
	void playTrack(int index) {
		if (this.mPlaylist != null) {
			this.mPlaylist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && this.mAudioService != null) {
			this.mAudioService.setPlaylist(this.mPlaylist);
			this.mAudioService.setPlayerType(PLAYER_TYPE_RADIO);
			this.mAudioService.setAutoAdvance(false);
			Intent serviceIntent = new Intent(this.mAudioService.getPlayAction(), null, this,
					this.mAudioService.getClass());
			serviceIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.TRACK_INDEX", index);
			startService(serviceIntent);
			// refreshNowPlaying only rewrites the title while this view is null, so dropping it
			// makes the title follow the new track.
			this.mTrackTitleView = null;
			// Without a binding yet, the same intent is also used to bind; once bound, the display
			// is refreshed directly.
			if (!this.mServiceBound) {
				this.mServiceBindRequested = true;
				bindService(serviceIntent, this.mAudioServiceConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				refreshNowPlaying();
			}
		}
	}

	/**
	 * Prepares a new playlist object to replace the service's one without disturbing playback.
	 * When the service's playlist is not the identical object but is the same list, the playing
	 * track's index is located in the new object; when it is a different list the method returns
	 * and the service keeps its playlist. Otherwise the service's player state is copied over and
	 * the playlist and radio player type are given to the service.
	 */
	void syncPlaylistWithService(Playlist playlist) {
		if (this.mAudioService != null && playlist != null) {
			Playlist servicePlaylist = this.mAudioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.validateState();
				// isIdentical checks against mPlaylist, which the playlist manager receiver also
				// passes as the argument.
				if (!servicePlaylist.isIdentical(this.mPlaylist)) {
					if (!servicePlaylist.isSamePlaylist(playlist)) {
						return;
					}
					// find the track the service is playing in the new playlist
					int index = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only if the item there is the service's
					// current item; otherwise the current item is searched in the new playlist by
					// equality, then by URI. Example: index 3 holding another item than the one
					// playing leads to indexOf, a miss there to indexOfUri, and -1 from both
					// leaves the current index unchanged.
					if (index == -1
							|| !AudioItem.areSame(servicePlaylist.getItem(index),
									this.mAudioService.getCurrentItem())) {
						AudioItem item = this.mAudioService.getCurrentItem();
						if (item != null) {
							index = playlist.indexOf(item);
							if (index == -1) {
								index = playlist.indexOfUri(item.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// Reached for identical and same-list playlists alike.
				playlist.setPlayerState(this.mAudioService.getPlayerState());
			}
			// Also reached when the service has no playlist yet, so it adopts this one.
			this.mAudioService.setPlaylist(playlist);
			this.mAudioService.setPlayerType(PLAYER_TYPE_RADIO);
		}
	}

	/**
	 * Shows a short toast, reusing the same toast for consecutive messages.
	 * @param message the message to display
	 */				
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (this.mToast == null) {
				// Reusing one Toast lets a new message replace the text on screen instead of
				// queuing another toast.
				this.mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.mToast != null) {
				this.mToast.setText(message);
				this.mToast.show();
			}
		}
	}

	static boolean isRadioPlayer() {
		return true;
	}

	/**
	 * Names the sound type for toasts; any value other than the three RingtoneManager types throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int soundType) {
		String name;
		switch (soundType) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return name;
	}

	/**
	 * Finds the time view on first use and does nothing if the layout has none.
	 */
	void setCurrentTime(String time) {
		if (this.mCurrentTimeView == null) {
			this.mCurrentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (this.mCurrentTimeView != null) {
			this.mCurrentTimeView.setText(time);
		}
	}

	static boolean showsNowPlayingText() {
		return true;
	}

	/**
	 * mStatusText is updated even when the view cannot be found, so saved state and the receivers'
	 * checks see the latest text.
	 */
	final void setTrackTitle(String text) {
		this.mStatusText = text;
		if (this.mTrackTitleView == null) {
			this.mTrackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (this.mTrackTitleView != null) {
			this.mTrackTitleView.setText(text);
		}
	}

	static boolean isCacheEnabled() {
		return false;
	}

	/**
	 * Repeat mode the playlist manager receiver applies to each loaded or expanded playlist.
	 */
	static RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}

	/**
	 * Builds a playlist with the path, shuffle and repeat settings but without calling addTracks,
	 * unlike onCreate's resource branch, publishes it as the manager's current playlist and starts
	 * the EXPAND action with the resource array ids for files, titles, descriptions and track
	 * types, asking for a save afterwards. The refresh spinner stays until the receiver hides it.
	 * If the builder returns null, a toast is shown and the list is rebound to the existing
	 * mPlaylist.
	 */
	final void expandPlaylist() {
		Intent serviceIntent = new Intent(
				"com.welrevan.QuranAmharicMP3Translation.Radio160319.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio160319_PlaylistManager.class);
		Playlist playlist = new PlaylistExpander(this)
				.setPath("Radio160319/radio_playlist_560261_495624_160319")
				.setExpandMode(ExpandMode.AUTOMATIC).setShuffleMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF).setDetailActivity(getClass().getName()).build();
		if (playlist != null) {
			Radio160319_PlaylistManager.setCurrentPlaylist(playlist);
			serviceIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio160319_track_files);
			serviceIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio160319_track_titles);
			serviceIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio160319_track_descriptions);
			serviceIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio160319_track_types);
			serviceIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.FILENAME",
					PLAYLIST_MANAGER_FILE);
			serviceIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(serviceIntent);
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			restoreListPosition(getListView());
		}
	}

	/**
	 * Shuffle mode comes from the activity's playlist if present, else from the service, else
	 * SEQUENTIAL.
	 */
	final ShuffleMode getPlaylistMode() {
		ShuffleMode mode = null;
		if (mode == null) {
			if (this.mPlaylist != null) {
				mode = this.mPlaylist.getShuffleMode();
			}
			else if (this.mAudioService != null) {
				mode = this.mAudioService.getShuffleMode();
			}
			else {
				mode = ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its top offset under listIndex and listTop for
	 * restoreListPosition, plus the playlist's player state and current index. A first row
	 * scrolled 30 pixels out of view gives listTop -30; with no visible child the top is 0.
	 */
	private void savePlaybackPosition() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				if (this.mPlaylist != null) {
					editor.putString("playerState", this.mPlaylist.getPlayerState().name());
					editor.putInt("currentTrack", this.mPlaylist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True when the service holds the same playlist, whether or not audio is playing; most
	 * controls and receiver updates depend on it.
	 */
	final boolean isPlaylistPlaying() {
		return this.mAudioService != null && this.mPlaylist != null
				&& this.mPlaylist.isSamePlaylist(this.mAudioService.getPlaylist());
	}

	/**
	 * Does nothing until setCurrentTime has found mCurrentTimeView, and makes that view visible
	 * when the ticker starts.
	 */
	void startProgressTicker() {
		if (this.mProgressTicker != null && this.mCurrentTimeView != null) {
			this.mProgressTicker.start();
			this.mCurrentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing TelephonyManager counts as voice capable; only PHONE_TYPE_NONE reports false,
	 * which blocks the ringtone entry and action.
	 */
	private boolean isVoiceCapable() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Picks the share text in order: the service's now-playing text, unless it is the no_track
	 * string, with a remote item's URI appended; otherwise the text built for the playlist's
	 * current item; and if the result is empty, listening_to with the app title. Example: a remote
	 * current item with now-playing text N and URI U gives listening_to(N), a space and U.
	 */
	private Intent buildShareIntent() {
		String text = "";
		if (this.mAudioService != null && this.mAudioService.hasCurrentTrack()) {
			String nowPlaying = this.mAudioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0
					&& !nowPlaying.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = this.mAudioService.getCurrentItem();
			if (item != null && item.isRemote()) {
				if (text.length() > 0) {
					text = text + " ";
				}
				text = text + item.getUri();
			}
		}
		else if (this.mPlaylist != null && this.mPlaylist.getCurrentIndex() != -1) {
			text = buildNowPlayingText(this.mPlaylist.getCurrentItem());
		}
		String shareText = text.length() == 0
				? getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, this.themeId)) : text;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * If the refresh item does not exist yet the request is parked in mProgressPending, and
	 * onCreateOptionsMenu calls this again once it does.
	 */
	private void showRefreshProgress() {
		if (this.mRefreshMenuItem != null) {
			this.mRefreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.mProgressPending = false;
		}
		else {
			this.mProgressPending = true;
		}
	}

	/**
	 * Looks up the seek bar again if onStop dropped it, then resets it and the time to zero.
	 */
	void resetSeekBar() {
		if (this.mSeekBar == null) {
			this.mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (this.mSeekBar != null) {
			this.mSeekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Clears mProgressPending too, so a later onCreateOptionsMenu does not bring the spinner back.
	 */
	final void hideRefreshProgress() {
		if (this.mRefreshMenuItem != null) {
			this.mRefreshMenuItem.setActionView(null);
		}
		this.mProgressPending = false;
	}

	/**
	 * Works only while the service holds this playlist. With a current track it sets the title if
	 * the title view is not yet known, shows the service position or 0:00 for -1, and when playing
	 * posts mUpdateTimeRunnable one second ahead; without one it shows 0:00. The play and pause
	 * buttons follow the service's playing state in both cases.
	 */
	final void refreshNowPlaying() {
		if (this.mAudioService != null && isPlaylistPlaying()) {
			if (this.mAudioService.hasCurrentTrack()) {
				if (this.mTrackTitleView == null) {
					setTrackTitle(this.mAudioService.getNowPlayingText());
				}
				int position = this.mAudioService.getPosition();
				if (position != -1) {
					setCurrentTime(TimeFormatter.formatTime(position));
				}
				else {
					setCurrentTime("0:00");
				}
				if (this.mAudioService.isPlaying() && this.mCurrentTimeView != null) {
					this.mCurrentTimeView.postDelayed(this.mUpdateTimeRunnable, 1000L);
				}
			}
			else {
				setCurrentTime("0:00");
			}
			updatePlayPauseButtons(this.mAudioService.isPlaying());
		}
	}

	/**
	 * The playlist reaches the manager through its static current playlist, set before the service
	 * starts; the intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent serviceIntent = new Intent(
				"com.welrevan.QuranAmharicMP3Translation.Radio160319.PlaylistManager.action.SAVE", null,
				this, Radio160319_PlaylistManager.class);
		serviceIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.FILENAME",
				PLAYLIST_MANAGER_FILE);
		Radio160319_PlaylistManager.setCurrentPlaylist(mPlaylist);
		startService(serviceIntent);
	}

	void stopProgressTicker() {
		if (this.mProgressTicker != null) {
			this.mProgressTicker.stop();
		}
	}

	/**
	 * onCreate passes DateUtils.DAY_IN_MILLIS unless track info is being shown or restored, in
	 * which case it passes 0; onRestart passes one day.
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
		Intent serviceIntent = new Intent(
				"com.welrevan.QuranAmharicMP3Translation.Radio160319.PlaylistManager.action.LOAD", null, 
				this, Radio160319_PlaylistManager.class);
		serviceIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.FILENAME",
				PLAYLIST_MANAGER_FILE);
		serviceIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMilliseconds);
		startService(serviceIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The helper runs before super, which finishes the activity.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Play hands this playlist to the service and asks it to play the playlist's current
			// index, or 0 without a playlist.
			if (id == R.id.play) {
				if (this.mAudioService != null) {
					this.mAudioService.setPlaylist(this.mPlaylist);
					this.mAudioService.setPlayerType(PLAYER_TYPE_RADIO);
					Intent serviceIntent = new Intent(this.mAudioService.getPlayAction(), null, this,
							this.mAudioService.getClass());
					serviceIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.TRACK_INDEX",
							this.mPlaylist != null ? this.mPlaylist.getCurrentIndex() : 0);
					serviceIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.PLAYER_TYPE",
							PLAYER_TYPE_RADIO);
					startService(serviceIntent);
				}
			}
			else if (id == R.id.pause) {
				if (this.mAudioService != null) {
					startService(new Intent(this.mAudioService.getPauseAction(), null, this,
							this.mAudioService.getClass()));
				}
			}
			else if (id == R.id.stop) {
				if (this.mAudioService != null) {
					startService(new Intent(this.mAudioService.getStopAction(), null, this,
							this.mAudioService.getClass()));
				}
			}
			else if (id == R.id.prev) {
				// When the service holds this playlist it performs the step; otherwise only the
				// playlist's current index moves and the list is redrawn, without playback.
				if (isPlaylistPlaying()) {
					startService(new Intent(this.mAudioService.getPreviousAction(), null, this,
							this.mAudioService.getClass()));
				}
				else if (this.mPlaylist != null) {
					this.mPlaylist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					startService(new Intent(this.mAudioService.getSkipAction(), null, this,
							this.mAudioService.getClass()));
				}
				else if (this.mPlaylist != null) {
					this.mPlaylist.next(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE, with a toast naming the new
				// state.
				if (getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
					setPlaylistMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist it
				// starts from OFF, so the first tap picks ONE_TRACK.
				RepeatMode repeatMode = this.mPlaylist != null ? this.mPlaylist.getRepeatMode() : RepeatMode.OFF;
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
	public boolean onContextItemSelected(android.view.MenuItem aItem) {
		// Item ids carry the list position and group ids the action, as onCreateContextMenu sets
		// them; listOffset turns the position into a playlist index. That method adds groups 1 to
		// 4 and 6.
		int index = aItem.getItemId();
		boolean rc = false;
		if (index != -1) {
			index += this.listOffset;
			switch (aItem.getGroupId()) {
			case 1:
				// The sound switches are checked again here, and the item counts as handled even
				// when its switch is off.
				if (this.mRingtoneEnabled) {
				    setTrackAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				rc = true;
				break;
			case 2:
				if (this.mNotificationSoundEnabled) {
				    setTrackAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				rc = true;
				break;
			case 3:
				if (this.mAlarmSoundEnabled) {
				    setTrackAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				rc = true;
				break;
			case 4:
			    if (this.mShareEnabled) {
					Intent intent = null;
					// Share builds the text for the chosen item rather than the current track,
					// falling back to the app title if the text is empty.
					if (this.mPlaylist != null) {
						AudioItem item = this.mPlaylist.getItem(index);
						if (item != null) {
							String listeningToText = buildNowPlayingText(item);
							if (listeningToText.length() == 0) {
								listeningToText = getString(R.string.listening_to,
										ActionBarHelper.getAppTitle(this, this.themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, listeningToText);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
			    rc = true;
				break;
			case 6:
				if (this.mPlaylist != null) {
					AudioItem item = this.mPlaylist.getItem(index);
					if (item != null) {
						item.getTrackType().isLiveStream();
						// onPrepareDialog reads this item when the progress dialog is shown and
						// starts the lookup for it.
						this.mPendingTrackItem = item;
						showDialog(GET_TRACK_INFO_DIALOG);
					}
				}
				rc = true;
				break;
			case 11: // CONTEXT_MENU_DOWNLOAD_AND_PLAY_GROUP_ID
				if (this.mPlaylist != null) {
					AudioItem item = this.mPlaylist.getItem(index);
					if (item != null && item.isDownloadable()
							&& !item.getTrackType().isLiveStream()) {
						// With a bound cache service the download starts directly; otherwise a
						// DOWNLOAD intent carrying the URI and AUTOPLAY true starts
						// AudioCacheService. Live streams and items that are not downloadable are
						// skipped.
						if (this.mAudioCacheService != null) {
							this.mAudioCacheService.download(item.getUri(),
									false, true);
						}
						else {
							Intent serviceIntent = new Intent(
									"com.welrevan.QuranAmharicMP3Translation.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							serviceIntent
									.putExtra(
											"com.welrevan.QuranAmharicMP3Translation.extra.FROM_URI",
											item.getUri());
							serviceIntent.putExtra(
									"com.welrevan.QuranAmharicMP3Translation.extra.AUTOPLAY", true);
							startService(serviceIntent);
						}
					}
				}
				rc = true;
				break;
			case 12: // CONTEXT_MENU_DOWNLOAD_GROUP_ID
				// Same as the download-and-play group, but the intent carries AUTOPLAY false.
				if (this.mPlaylist != null) {
					AudioItem item = this.mPlaylist.getItem(index);
					if (item != null && item.isDownloadable()
							&& !item.getTrackType().isLiveStream()) {
						if (this.mAudioCacheService != null) {
							this.mAudioCacheService.download(item.getUri(),
									false, false);
						}
						else {
							Intent serviceIntent = new Intent(
									"com.welrevan.QuranAmharicMP3Translation.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							serviceIntent
									.putExtra(
											"com.welrevan.QuranAmharicMP3Translation.extra.FROM_URI",
											item.getUri());
							serviceIntent.putExtra(
									"com.welrevan.QuranAmharicMP3Translation.extra.AUTOPLAY", false);
							startService(serviceIntent);
						}
					}
				}
				rc = true;
				break;
			case 13: // CONTEXT_MENU_CANCEL_DOWNLOAD_GROUP_ID
				// Cancelling needs a bound cache service; there is no intent path here.
				if (this.mPlaylist != null && this.mAudioCacheService != null) {
					AudioItem item = this.mPlaylist.getItem(index);
					if (item != null) {
						this.mAudioCacheService.cancelDownload(item.getUri());
					}
				}
				rc = true;
				break;
			case 14: // CONTEXT_MENU_PLAY_GROUP_ID:
					// Both play groups call playTrack the same way.
					playTrack(index);
				rc = true;
				break;
			case 15: // CONTEXT_MENU_STOP_AND_PLAY_GROUP_ID:
					playTrack(index);
				rc = true;
				break;
			case 16: // CONTEXT_MENU_PAUSE_GROUP_ID
				// Pause and stop act only when the chosen item is the current track of the
				// playlist the service holds; the player type is set and auto-advance turned off
				// before the intent is sent.
				if (this.mAudioService != null && this.mPlaylist != null
						&& (this.mPlaylist.isSamePlaylist(this.mAudioService
								.getPlaylist()) && this.mPlaylist.isCurrentIndex(index))) {
					this.mAudioService.setPlayerType(PLAYER_TYPE_RADIO);
					this.mAudioService.setAutoAdvance(false);
					Intent serviceIntent = new Intent(
							this.mAudioService.getPauseAction(), null,
							this, this.mAudioService.getClass());
					startService(serviceIntent);
				}
				rc = true;
				break;
			case 17: // CONTEXT_MENU_STOP_GROUP_ID
				if (this.mAudioService != null && this.mPlaylist != null
						&& (this.mPlaylist.isSamePlaylist(this.mAudioService
								.getPlaylist()) && this.mPlaylist.isCurrentIndex(index))) {
					this.mAudioService.setPlayerType(PLAYER_TYPE_RADIO);
					this.mAudioService.setAutoAdvance(false);
					Intent serviceIntent = new Intent(
							this.mAudioService.getStopAction(), null,
							this, this.mAudioService.getClass());
					startService(serviceIntent);
				}
				rc = true;
				break;
			case 18: // CONTEXT_MENU_RESET_PROGRESS_GROUP_ID
				// For the current track the service seeks to 0 and the cached progress is cleared
				// when possible; for any other track only the cached progress is cleared, which
				// needs a bound cache service. The list is redrawn only if something was reset.
				if (this.mAudioService != null && this.mPlaylist != null) {
					boolean resetRequired = false;
					if (this.mPlaylist
							.isSamePlaylist(this.mAudioService.getPlaylist())
							&& this.mPlaylist.isCurrentIndex(index)) {
						// If this is the current track, reset the time in AudioService
						this.mAudioService.setPlayerType(PLAYER_TYPE_RADIO);
						this.mAudioService.setAutoAdvance(false);
						this.mAudioService.seekTo(0);
						if (this.mAudioCacheService != null) {
							this.mAudioCacheService.setProgress(
									this.mPlaylist.getItemUri(index),
									0);
						}
						resetRequired = true;
					}
					else if (this.mAudioCacheService != null) {
						// If this track is not current, reset only the cached progress.
						this.mAudioCacheService.setProgress(
								this.mPlaylist.getItemUri(index),
								0);
						resetRequired = true;
					}
					if (resetRequired) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				rc = true;
				break;
			case 19: // CONTEXT_MENU_DELETE_GROUP_ID
				if (this.mPlaylist != null) {
					AudioItem item = this.mPlaylist.getItem(index);
					if (item != null) {
						// Deletion goes straight to a bound cache service, or otherwise through a
						// DELETE intent carrying the URI.
						if (this.mAudioCacheService != null) {
							this.mAudioCacheService.deleteCachedFile(item.getUri());
						}
						else {
							Intent serviceIntent = new Intent(
									"com.welrevan.QuranAmharicMP3Translation.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							serviceIntent
									.putExtra(
											"com.welrevan.QuranAmharicMP3Translation.extra.FROM_URI",
											item.getUri());
							startService(serviceIntent);
						}
					}
				}
				rc = true;
				break;
			default:
				rc = super.onContextItemSelected(aItem);
				break;
			}
		}
		else {
			// Items with id -1 are left to the superclass.
			rc = super.onContextItemSelected(aItem);
		}
		return rc;
	}

	@Override
	public void onCreate(Bundle aSavedInstanceState) {
		// Sets up the controls and action bar, restores saved dialog and status state, then
		// chooses the playlist source: loading through the playlist manager for expandable lists,
		// building from resources otherwise, or waiting while the manager is already busy.
		super.onCreate(aSavedInstanceState);
		setContentView(R.layout.audio_list);
		// The controls are inflated into the music_controls stub from radio_controls; if inflation
		// yields no view the stub is hidden.
		ViewStub foregroundStub = (ViewStub)findViewById(R.id.music_controls);
		if (foregroundStub != null) {
			foregroundStub.setLayoutResource(R.layout.radio_controls);
			// With View.NO_ID the inflated layout keeps its own root id.
			foregroundStub.setInflatedId(View.NO_ID);
			View foregroundView = foregroundStub.inflate();
			if (foregroundView == null) {
				foregroundStub.setVisibility(View.GONE);
			}
			else {
				TextView trackTitleView = (TextView)foregroundView.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						// Color.parseColor signals a bad color string with IllegalArgumentException; in
						// that case the layout's color stays.
						trackTitleView.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// leave text color unchanged
					}
				}
			}
		}
		// Each control button is wired to onClick only if the layout contains it.
		if (this.mPlayButton == null) {
		    this.mPlayButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.mPlayButton != null) {
			this.mPlayButton.setOnClickListener(this);
		}
	    if (this.mPauseButton == null) {
		    this.mPauseButton = (ImageButton) findViewById(R.id.pause);
	    }
		if (this.mPauseButton != null) {
			this.mPauseButton.setOnClickListener(this);
		}
	    if (this.mStopButton == null) {
		    this.mStopButton = (ImageButton) findViewById(R.id.stop);
	    }
		if (this.mStopButton != null) {
			this.mStopButton.setOnClickListener(this);
		}
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, sTitleHelper.getTitle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);	
		
	    mBackgroundImage = (ImageView) findViewById(R.id.background_image);
		if (mBackgroundImage != null) { 
			ImageLoader.loadImage(mBackgroundImage, getResources(),
				R.drawable.radio160319_background_image);
		}	
		
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}

		boolean restoringTrackInfo;
		if (aSavedInstanceState != null) {
			boolean showingTrackInfo = this.mShowingTrackInfo = aSavedInstanceState
					.getBoolean(SHOWING_TRACK_INFO_DIALOG_KEY);
			this.mLastBad7Html = aSavedInstanceState.getString(LAST_BAD_7_HTML_KEY);
			this.mPendingTrackItem = (AudioItem) aSavedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
			// A pending track item alone counts as restoring track info, even when the dialog flag
			// is false.
			restoringTrackInfo = this.mPendingTrackItem != null ? true : showingTrackInfo;
			this.mTrackInfoTitle = aSavedInstanceState.getString(TRACK_INFO_TITLE_KEY);
			this.mTrackInfoAlbum = aSavedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
			this.mTrackInfoArtist = aSavedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
			this.mTrackInfoYear = aSavedInstanceState.getString(TRACK_INFO_YEAR_KEY);
			this.mTrackInfoShoutcast = aSavedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
			this.mTrackInfoDescription = aSavedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
			this.mTrackInfoScrollY = aSavedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);
			// Puts the saved status text back into the title view before any service broadcast
			// arrives.
			this.mStatusText = aSavedInstanceState.getString(STATUS_TEXT_KEY);
			if (this.mStatusText != null) {
			    setTrackTitle(this.mStatusText);
			}
			this.mProgressPending = aSavedInstanceState.getBoolean(PROGRESS_PENDING_KEY);
			this.mNeedRefreshAction = aSavedInstanceState.getBoolean(REFRESH_ACTION_NEEDED_KEY);
			this.mPlaylistExpandable = aSavedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
		}
		else {
			restoringTrackInfo = false;
		}
		
		this.mNeedsPlaylistRefresh = false;
		// If the manager is idle, an expandable list is loaded through it with the refresh action
		// enabled, while a plain list is built here from the four resource arrays and bound right
		// away.
		if (!Radio160319_PlaylistManager.isLoading(this)) {
			// see if this is a browsable list
			this.mPlaylistExpandable = Playlist.isExpandable(this,
					R.array.Radio160319_track_types,
					R.array.Radio160319_track_files);
			if (this.mPlaylistExpandable) {
				this.mNeedRefreshAction = true;
				long maxAge = 0;
				// A day's max age is used normally; while track info is shown or being restored, 0
				// is passed instead.
				if (!this.mShowingTrackInfo && !restoringTrackInfo) {
				    maxAge = DateUtils.DAY_IN_MILLIS;
				}
				loadPlaylist(maxAge);
			}
			// Load the playlist from the app's resources
			else {
				this.mPlaylist = new PlaylistExpander(this)
						.setPath("Radio160319/radio_playlist_560261_495624_160319")
						.addTracks(this, R.array.Radio160319_track_files,
								R.array.Radio160319_track_titles,
								R.array.Radio160319_track_descriptions,
								R.array.Radio160319_track_types).setExpandMode(
								ExpandMode.AUTOMATIC).setShuffleMode(getPlaylistMode()).setRepeatMode(
								RepeatMode.OFF).setDetailActivity(getClass().getName()).build();
				restoreListPosition(listView);
			}

		}
		else /*Playlist is loading*/ {
			// While the manager is busy, only a fresh start recomputes the expandable and refresh
			// flags; a recreated activity keeps the values from the bundle.
			if (aSavedInstanceState == null) {
				this.mNeedRefreshAction = this.mPlaylistExpandable = Playlist.isExpandable(this,
						R.array.Radio160319_track_types,
						R.array.Radio160319_track_files);
			}
			// If PlaylistManager is expanding the playlist, show the progress spinner.
			if (Radio160319_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Hardware volume keys then adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		Radio160319_OrientationChangeListener.init(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			mDisplayRotation = display.getRotation();
		}
	}

	/**
	 * Creates the context menu for a track in the list.
	 * 
	 * @param aMenu
	 *            menu used by Android
	 * @param aView
	 *            the view the menu is built for
	 * @param aMenuInfo
	 *            menu-specific information about the item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu aMenu, View aView, ContextMenu.ContextMenuInfo aMenuInfo) {
		// Builds the menu only for a valid playlist index; each item is added with the plain list
		// position as its id, and onContextItemSelected adds listOffset again. The track info
		// entry needs an item, and the ringtone entry also needs a voice-capable device.
		super.onCreateContextMenu(aMenu, aView, aMenuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) aMenuInfo;
		int index = info.position + this.listOffset;
		if (this.mPlaylist != null
				&& this.mPlaylist.isValidIndex(index)) {
			AudioItem item = this.mPlaylist.getItem(index);
			if (item != null) {
				aMenu.setHeaderTitle(item.getTitle());
				aMenu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				aMenu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (this.mRingtoneEnabled && isVoiceCapable()) {
				aMenu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (this.mNotificationSoundEnabled) {
				aMenu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (this.mAlarmSoundEnabled) {
				aMenu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (this.mShareEnabled) {
				aMenu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Called once per id by the managed-dialog framework, with onPrepareDialog running before
		// each showing. The track info view is kept in mTrackInfoView for onPrepareDialog and
		// onSaveInstanceState.
		Dialog dialog;
		switch (id) {
		case CREDITS_DIALOG:
			dialog = DialogFactory.create(this);
			break;
		case TRACK_INFO_DIALOG:
			mTrackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
					.setView(mTrackInfoView).setPositiveButton(android.R.string.ok,
						new Radio160319$TrackInfoOkListener(this))
					.setOnCancelListener(new TrackInfoDialogCancelListener(this)).create();
			break;
		case GET_TRACK_INFO_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new ProgressDialogCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu aMenu) {
		// Share is wired to a ShareActionProvider with an intent built now, so it reflects the
		// track at menu creation; the refresh item is kept only when mNeedRefreshAction is set,
		// and a spinner requested earlier is shown at once.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, aMenu);
		if (this.mShareAvailable) {
			MenuItem menuItem = aMenu.findItem(R.id.share);
			if (menuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)menuItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(buildShareIntent());
				}
			}
		}
		else {
			aMenu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(inflater, aMenu, false);
		if (this.mNeedRefreshAction) {
			this.mRefreshMenuItem = aMenu.findItem(R.id.refresh);
			if (this.mProgressPending) {
				showRefreshProgress();
			}
		}
		else {
			this.mRefreshMenuItem = null;
			aMenu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(aMenu);
	}

	@Override
	protected void onDestroy() {
		// Cancels a running track info loader, drops the service reference and clears the
		// background image's drawables.
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		if (this.mTrackInfoLoader != null) {
			this.mTrackInfoLoader.cancel(true);
			this.mTrackInfoLoader = null;
		}
		this.mPendingTrackItem = null;
		this.mAudioService = null;
		if (mBackgroundImage != null) {
			mBackgroundImage.setImageDrawable(null);
			mBackgroundImage.setBackgroundDrawable(null);
			mBackgroundImage = null;
		}
	}

	/**
	 * Plays the track at the clicked position of the list.
	 * @param aListView the list
	 * @param aView the view in the list that was clicked
	 * @param aPosition the position in the list of the view that was clicked
	 * @param aId the list's row ID
	 */
	@Override
	protected void onListItemClick(ListView aListView, View aView, int aPosition, long aId) {
		// The click position plus listOffset is the playlist index; negative results are skipped.
		final int trackNumber = aPosition + this.listOffset;
		if (trackNumber >= 0) {
			playTrack(trackNumber);
		}
		super.onListItemClick(aListView, aView, aPosition, aId);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items stop the chain; otherwise ActionBarHelper and then the superclass get a
		// turn. The shuffle items leave handled false, and the repeat items set it only when a
		// playlist exists.
		boolean handled = false;
		switch(item.getItemId()) {
			case R.id.stop:
				if (this.mAudioService != null) {
					Intent serviceIntent = new Intent(this.mAudioService.getStopAction(),
							null, this, this.mAudioService.getClass());
					startService(serviceIntent);
				}
				handled = true;
				break;
			case R.id.refresh:
				// The list position is saved before expanding so restoreListPosition can return to
				// it once the expanded playlist arrives.
				savePlaybackPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share: 
				startActivity(buildShareIntent());
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				this.setPlaylistMode(ShuffleMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off: 
				this.setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (this.mPlaylist != null) {
					this.setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (this.mPlaylist != null) {
					this.setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (this.mPlaylist != null) {
					this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track:
				// Always answers with the no_current_track toast.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				break;
		}
		return handled || ActionBarHelper.onMenuItemSelected(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// Saves the list position and player state each time the activity leaves the foreground,
		// and clears mRetainingInstance.
		savePlaybackPosition();
		this.mRetainingInstance = false;
	}

	/**
	 * Fills the track info dialog, or starts loading the track info for the progress dialog.
	 * @param id the ID of the dialog to set
	 * @param dialog the dialog to set
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// For the track info dialog, fills each section from the mTrackInfo fields, hiding the
		// heading, line and text of any empty one. For the progress dialog, starts fetching
		// details for mPendingTrackItem.
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			if (this.mShowingTrackInfo && mTrackInfoView != null) {
				TextView textView = (TextView) mTrackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (this.mTrackInfoTitle != null && this.mTrackInfoTitle.length() > 0) {
						textView.setText(this.mTrackInfoTitle);
					}
					else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				View heading = mTrackInfoView.findViewById(R.id.artist_heading);
				View line = mTrackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) mTrackInfoView.findViewById(R.id.artist_text);
				if (this.mTrackInfoArtist != null && this.mTrackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(this.mTrackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = mTrackInfoView.findViewById(R.id.album_heading);
				line = mTrackInfoView.findViewById(R.id.album_line);
				textView = (TextView) mTrackInfoView.findViewById(R.id.album_text);
				if (this.mTrackInfoAlbum != null && this.mTrackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(this.mTrackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = mTrackInfoView.findViewById(R.id.year_heading);
				line = mTrackInfoView.findViewById(R.id.year_line);
				textView = (TextView) mTrackInfoView.findViewById(R.id.year_text);
				if (this.mTrackInfoYear != null && this.mTrackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(this.mTrackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = mTrackInfoView.findViewById(R.id.shoutcast_heading);
				line = mTrackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) mTrackInfoView.findViewById(R.id.shoutcast_text);
				if (this.mTrackInfoShoutcast != null && this.mTrackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(this.mTrackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = mTrackInfoView.findViewById(R.id.description_heading);
				line = mTrackInfoView.findViewById(R.id.description_line);
				textView = (TextView) mTrackInfoView.findViewById(R.id.description_text);
				if (this.mTrackInfoDescription != null && this.mTrackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(this.mTrackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) mTrackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new DescriptionScrollRunnable(this, scrollView));
						}
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == GET_TRACK_INFO_DIALOG) {
			AudioItem item = this.mPendingTrackItem;
			if (item != null) {
				// Live streams get a network lookup only when isNewHtml allows it; otherwise empty
				// info is posted straight away.
				if (item.getTrackType().isLiveStream()) {
					if (isNewHtml(item.getUri())) {
						this.mPendingTrackItem = item;
						LookupListener listener = new LookupListener(this, item);
						LookupTask task = new LookupTask(listener);
						this.mTrackInfoLoader = task;
						task.execute(item.getUri());
					}
					else {
						postTrackInfo(item, ShoutcastInfo.empty());
					}
				}
				else {
					this.mPendingTrackItem = item;
					MetadataListener listener = new MetadataListener(this, item);
					// Assets are opened as file descriptors under the playlist folder, so folder F
					// and file a.mp3 give F/a.mp3; other items are read from their URI.
					if (item.isAsset()) {
						AssetMetadataTask task = new AssetMetadataTask(listener);
						this.mTrackInfoLoader = task;
						try {
							String filename = item.getUri();
							String path = this.mPlaylist != null ? this.mPlaylist.getFolder() : null;
							String assetLocation = (path != null && !"".equals(path)) ? path
									+ "/" + filename
									: filename;
							task.execute(new AssetFileDescriptor[] { getAssets()
									.openFd(assetLocation) });
						} catch (IOException e) {
							// If the asset cannot be opened, the loader and pending item are
							// cleared and an error runnable is posted in place of a result.
							e.printStackTrace();
							this.mTrackInfoLoader = null;
							this.mPendingTrackItem = null;
							if (mHandler != null) {
								mHandler.post(new MetadataErrorRunnable(this, item));
							}
						}
					}
					else {
						FileMetadataTask task = new FileMetadataTask(listener);
						this.mTrackInfoLoader = task;
						task.execute(item.getUri());
					}
				}
			}
			else {
				// Without a pending item a NoTrackItemRunnable is posted instead of starting a
				// task.
				if (mHandler != null) {
					mHandler.post(new NoTrackItemRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu aMenu) {
		return super.onPrepareOptionsMenu(aMenu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists react: an EXPANDED status from the manager starts a new
		// expansion and SAVED reloads the stored playlist with a one-day max age; other statuses
		// change nothing.
		if (mPlaylistExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus playlistManagerStatus = Radio160319_PlaylistManager.readStatus(this);
			if (playlistManagerStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (playlistManagerStatus == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, which applies it to the list.
		this.mSavedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.mSavedListState != null) {
			this.getListView().onRestoreInstanceState(this.mSavedListState);
			this.mSavedListState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the instance is being retained; onPause clears the flag.
		this.mRetainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the list's scroll state alongside the track info fields; the dialog's scroll
		// offset is written only while it is showing, so onCreate otherwise falls back to 0.
		this.mSavedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.mSavedListState);
		if (this.mPendingTrackItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO_KEY, this.mPendingTrackItem);
		}
		outState.putString(LAST_BAD_7_HTML_KEY, this.mLastBad7Html);
		outState.putBoolean(SHOWING_TRACK_INFO_DIALOG_KEY, this.mShowingTrackInfo);
		View view;
		if (this.mShowingTrackInfo && mTrackInfoView != null
				&& (view = mTrackInfoView.findViewById(R.id.scrollview)) != null) {
			this.mTrackInfoScrollY = view.getScrollY();
			outState.putInt(TRACK_INFO_SCROLL_Y_KEY, this.mTrackInfoScrollY);
		}
		outState.putString(TRACK_INFO_TITLE_KEY, this.mTrackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM_KEY, this.mTrackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST_KEY, this.mTrackInfoArtist);
		outState.putString(TRACK_INFO_YEAR_KEY, this.mTrackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST_KEY, this.mTrackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION_KEY, this.mTrackInfoDescription);
		outState.putBoolean(PROGRESS_PENDING_KEY, this.mProgressPending);
		outState.putBoolean(REFRESH_ACTION_NEEDED_KEY, this.mNeedRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, this.mPlaylistExpandable);
        outState.putString(STATUS_TEXT_KEY, this.mStatusText);
	}

	@Override
	protected void onStart() {
		// Binds to AudioService with the START action and the radio player type unless already
		// bound or requested, registers each of the three receivers that is not registered, and
		// refreshes the display; onStop undoes each step.
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);

		this.mPlaymode = PodcastPreferences.getDefaultPlayMode(this);
		if (!this.mServiceBound && !this.mServiceBindRequested) {
			this.mServiceBindRequested = true;
			Intent serviceIntent = new Intent("com.welrevan.QuranAmharicMP3Translation.audio.action.START",
					null, this, AudioService.class);
			serviceIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.PLAYER_TYPE", PLAYER_TYPE_RADIO);
			bindService(serviceIntent, this.mAudioServiceConnection,
					Context.BIND_AUTO_CREATE);
		}

		if (this.mAudioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.welrevan.QuranAmharicMP3Translation.broadcast.STATE_CHANGED");
			filter.addAction("com.welrevan.QuranAmharicMP3Translation.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.welrevan.QuranAmharicMP3Translation.broadcast.POSITION_CHANGED");
			filter.addAction("com.welrevan.QuranAmharicMP3Translation.broadcast.TRACK_CHANGED");
			filter.addAction("com.welrevan.QuranAmharicMP3Translation.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.mAudioServiceReceiver = new Radio160319$AudioServiceReceiver(this);
			if (this.mAudioServiceReceiver != null) {
				registerReceiver(this.mAudioServiceReceiver, filter);
			}
		}
		
		if (this.mSetRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.welrevan.QuranAmharicMP3Translation.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.welrevan.QuranAmharicMP3Translation.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.mSetRingtoneReceiver = new Radio160319$SetRingtoneReceiver(this);
			if (this.mSetRingtoneReceiver != null) {
				registerReceiver(this.mSetRingtoneReceiver, filter);
			}
		}
		
		if (this.mPlaylistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.welrevan.QuranAmharicMP3Translation.Radio160319.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.welrevan.QuranAmharicMP3Translation.Radio160319.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.welrevan.QuranAmharicMP3Translation.Radio160319.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.welrevan.QuranAmharicMP3Translation.Radio160319.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.welrevan.QuranAmharicMP3Translation.Radio160319.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.mPlaylistManagerReceiver = new Radio160319$PlaylistManagerReceiver(this);
			if (this.mPlaylistManagerReceiver != null) {
				registerReceiver(this.mPlaylistManagerReceiver, filter);
			}
		}
		
		refreshNowPlaying();
	}

	@Override
	protected void onStop() {
		// Reverses onStart: unbinds if a bind was made or requested, unregisters the receivers and
		// clears the flags so the next onStart repeats the setup.
		super.onStop();

		// save the playlist, but not while it is already being saved
		if (this.mPlaylistExpandable && !Radio160319_PlaylistManager.isSaving(this)) {
			this.savePlaylist();
		}
		if (this.mTrackInfoTask != null) {
			this.mTrackInfoTask.cancel(true);
			this.mTrackInfoTask = null;
		}
		if (this.mServiceBound || this.mServiceBindRequested) {
			unbindService(this.mAudioServiceConnection);
			this.mServiceBound = false;
			this.mServiceBindRequested = false;
		}
		if (this.mAudioServiceReceiver != null) {
			unregisterReceiver(this.mAudioServiceReceiver);
			this.mAudioServiceReceiver = null;
		}
		if (this.mSetRingtoneReceiver != null) {
			unregisterReceiver(this.mSetRingtoneReceiver);
			this.mSetRingtoneReceiver = null;
		}
		if (this.mPlaylistManagerReceiver != null) {
			unregisterReceiver(this.mPlaylistManagerReceiver);
			this.mPlaylistManagerReceiver = null;
		}
		// Dropping the cached views makes setTrackTitle and resetSeekBar look them up again, and
		// lets refreshNowPlaying rewrite the title on the next start.
		this.mTrackTitleView = null;
		this.mSeekBar = null;
		// Clears any spinner and pending spinner request before stopping.
		hideRefreshProgress();
		ActivityLifecycleHelper.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
	}  

}
