package com.welrevan.QuranAmharicMP3Translation;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the items of the playlist it is given: the copy in AudioCacheService when there is one,
 * else the asset, file or stream the item names. Screens start it with the actions below and bind
 * it for its state (onBind hands out the service itself); it tells them what changes by broadcast.
 * At the end of a track it moves on as the playlist's repeat and shuffle modes say.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, ServiceConnection {
	public final static String EXTRA_TRACK_INDEX = "com.welrevan.QuranAmharicMP3Translation.extra.TRACK_INDEX";
	public final static String EXTRA_SEEK_TO = "com.welrevan.QuranAmharicMP3Translation.extra.SEEK_TO";
	public final static String EXTRA_PLAYER_TYPE = "com.welrevan.QuranAmharicMP3Translation.extra.PLAYER_TYPE";
	public final static String EXTRA_STATE = "com.welrevan.QuranAmharicMP3Translation.extra.STATE";
	public final static String EXTRA_CURRENT_ITEM = "com.welrevan.QuranAmharicMP3Translation.extra.CURRENT_ITEM";
	public final static String EXTRA_SEEK_POSITION = "com.welrevan.QuranAmharicMP3Translation.extra.SEEK_POSITION";
	public final static String EXTRA_FILE = "com.welrevan.QuranAmharicMP3Translation.extra.FILE";
	public final static String EXTRA_NOW_PLAYING_TEXT = "com.welrevan.QuranAmharicMP3Translation.extra.NOW_PLAYING_TEXT";
	public final static String EXTRA_ERROR_MESSAGE = "com.welrevan.QuranAmharicMP3Translation.extra.ERROR_MESSAGE";

	public final static String BROADCAST_STATE_CHANGED = "com.welrevan.QuranAmharicMP3Translation.broadcast.STATE_CHANGED";
	public final static String BROADCAST_POSITION_CHANGED = "com.welrevan.QuranAmharicMP3Translation.broadcast.POSITION_CHANGED";
	public final static String BROADCAST_TRACK_CHANGED = "com.welrevan.QuranAmharicMP3Translation.broadcast.TRACK_CHANGED";
	public final static String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.welrevan.QuranAmharicMP3Translation.broadcast.NOW_PLAYING_TEXT_CHANGED";
	public final static String BROADCAST_ERROR = "com.welrevan.QuranAmharicMP3Translation.broadcast.ERROR";

	private final static String NOTIFICATION_CHANNEL = "playback";
	/** Volume while another app's sound plays over ours. */
	private final static float DUCK_VOLUME = 0.1f;

	AudioPlayer player;
	PlayerState playerState = PlayerState.Stopped;
	AudioFocus audioFocus = AudioFocus.NoFocusNoDuck;
	AudioFocusHelper audioFocusHelper;

	private Playlist playlist;
	/** The track last handed to the player, kept after it stops; null until the first. */
	private AudioItem currentItem;
	/** True while the player reads its track from the network. */
	private boolean streaming;
	private int playerType;
	private boolean autoAdvance = true;
	/** Where the track being prepared starts, in ms. */
	private int seekOnPrepared;
	/** Set when losing audio focus paused playback, which then resumes when focus returns. */
	private boolean resumeOnFocusGain;
	private AudioCacheService audioCache;
	private ProgressTicker progressTicker;

	@Override
	public void onCreate() {
		super.onCreate();
		audioFocusHelper = new AudioFocusHelper(this);
		progressTicker = new ProgressTicker(new AudioService$PositionTick(this));
		bindService(new Intent(AudioCacheService.ACTION_START, null, this, AudioCacheService.class), this, BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		stop();
		unbindService(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new AudioCacheBinder(this);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		audioCache = (AudioCacheService) ((AudioCacheBinder) binder).getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		audioCache = null;
	}

	/**
	 * Every action may carry PLAYER_TYPE, which the state broadcasts repeat. START only does that.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
			if (getPlayAction().equals(action)) {
				playFromIntent(intent);
			} else if (getPauseAction().equals(action)) {
				pause(true);
			} else if (getStopAction().equals(action)) {
				stop();
			} else if (getSkipAction().equals(action)) {
				skip();
			} else if (getPreviousAction().equals(action)) {
				previous();
			} else if (getRewindAction().equals(action)) {
				rewind();
			}
		}
		return START_NOT_STICKY;
	}

	/**
	 * 0 plays through the playlist; SoundboardService answers 1, single sounds that stop at their
	 * end.
	 */
	int getMode() {
		return 0;
	}

	/**
	 * The id of the service's notification.
	 */
	int getServiceType() {
		return 1;
	}

	public String getPlayAction() {
		return "com.welrevan.QuranAmharicMP3Translation.audio.action.PLAY";
	}

	public String getPauseAction() {
		return "com.welrevan.QuranAmharicMP3Translation.audio.action.PAUSE";
	}

	public String getStopAction() {
		return "com.welrevan.QuranAmharicMP3Translation.audio.action.STOP";
	}

	public String getSkipAction() {
		return "com.welrevan.QuranAmharicMP3Translation.audio.action.SKIP";
	}

	public String getPreviousAction() {
		return "com.welrevan.QuranAmharicMP3Translation.audio.action.PREVIOUS";
	}

	public String getRewindAction() {
		return "com.welrevan.QuranAmharicMP3Translation.audio.action.REWIND";
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Sent back as PLAYER_TYPE with each state change (2 for the podcast screens, 3 for the radio).
	 */
	public void setPlayerType(int playerType) {
		this.playerType = playerType;
	}

	/**
	 * Whether the end of a track moves on to the next one; otherwise playback stops there.
	 */
	public void setAutoAdvance(boolean autoAdvance) {
		this.autoAdvance = autoAdvance;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
	}

	public ShuffleMode getShuffleMode() {
		return playlist != null ? playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL;
	}

	/**
	 * The track the player is on; before the first one, the playlist's current item.
	 */
	public AudioItem getCurrentItem() {
		if (currentItem != null) {
			return currentItem;
		}
		return playlist != null ? playlist.getCurrentItem() : null;
	}

	/**
	 * The address of getCurrentItem, or "".
	 */
	public String getCurrentFile() {
		AudioItem item = getCurrentItem();
		return item != null ? item.getUri() : "";
	}

	public int getCurrentTrackIndex() {
		return playlist != null ? playlist.getCurrentIndex() : -1;
	}

	/**
	 * False until the service has been given its first track.
	 */
	public boolean hasCurrentTrack() {
		return currentItem != null;
	}

	/**
	 * The title of the current track, or "".
	 */
	public String getNowPlayingText() {
		return currentItem != null && currentItem.getTitle() != null ? currentItem.getTitle() : "";
	}

	public PlayerState getPlayerState() {
		return playerState;
	}

	public boolean isPlaying() {
		return playerState == PlayerState.Playing;
	}

	public boolean isPaused() {
		return playerState == PlayerState.Paused;
	}

	public boolean isStopped() {
		return playerState == PlayerState.Stopped;
	}

	/**
	 * True once the current track is prepared, so that its position and duration are known.
	 */
	public boolean isReady() {
		return player != null && player.canPerform(MediaPlayerAction.SEEK_TO);
	}

	/**
	 * A track is on and comes from a file (the cached copy, a local file or an asset).
	 */
	public boolean isPlayingFile() {
		return !isStopped() && !streaming;
	}

	/**
	 * A track is on and comes from the network.
	 */
	public boolean isPlayingStream() {
		return !isStopped() && streaming;
	}

	/**
	 * @return the position in ms, or -1 when no track is ready
	 */
	public int getPosition() {
		return isReady() ? player.getCurrentPosition() : -1;
	}

	/**
	 * @return the duration in ms, or 0 when no track is ready
	 */
	public int getDuration() {
		return isReady() ? player.getDuration() : 0;
	}

	/**
	 * A track that is still being prepared starts at the position once it is ready.
	 */
	public void seekTo(int position) {
		if (isReady()) {
			player.seekTo(position);
			onTrackProgress(getCurrentFile(), position);
		} else {
			seekOnPrepared = position;
		}
	}

	/**
	 * Plays the TRACK_INDEX item of the playlist (its current item without the extra, the first if
	 * that is no item), from SEEK_TO ms when given. The track that is on already goes on playing,
	 * or resumes when paused.
	 */
	void playFromIntent(Intent intent) {
		if (playlist == null) {
			return;
		}
		int index = intent.getIntExtra(EXTRA_TRACK_INDEX, playlist.getCurrentIndex());
		if (!playlist.isValidIndex(index)) {
			index = 0;
		}
		AudioItem item = playlist.getItem(index);
		if (item == null) {
			return;
		}
		playlist.setCurrentIndex(index);
		int seekTo = intent.getIntExtra(EXTRA_SEEK_TO, -1);
		if (!isStopped() && AudioItem.areSame(item, currentItem)) {
			if (isPaused()) {
				if (seekTo >= 0) {
					seekTo(seekTo);
				}
				resume();
			}
		} else {
			playItem(item, seekTo);
		}
	}

	/**
	 * Plays the address in the intent's data, outside the playlist.
	 */
	void playFromUrl(Intent intent) {
		playItem(new AudioItem(intent.getDataString()), 0);
	}

	void playIfPaused(Intent intent) {
		if (isPaused()) {
			playFromIntent(intent);
		}
	}

	void pauseIfPlaying() {
		if (isPlaying()) {
			pause(true);
		}
	}

	/**
	 * @param byUser false when losing audio focus pauses playback, so that it resumes when focus
	 *            returns
	 */
	void pause(boolean byUser) {
		if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing) {
			if (player.canPerform(MediaPlayerAction.PAUSE)) {
				player.pause();
			}
			resumeOnFocusGain = !byUser;
			setPlayerState(PlayerState.Paused);
			updateNotification(getNowPlayingText());
			onPlaybackPause();
		}
	}

	void skip() {
		if (playlist != null && playlist.next(AdvanceMode.MANUAL) != -1) {
			playItem(playlist.getCurrentItem(), 0);
		}
	}

	void previous() {
		if (playlist != null && playlist.previous() != -1) {
			playItem(playlist.getCurrentItem(), 0);
		}
	}

	void rewind() {
		seekTo(0);
	}

	/**
	 * Releases the player and audio focus, drops the notification and stops the service once no
	 * screen is bound.
	 */
	void stop() {
		releasePlayer();
		resumeOnFocusGain = false;
		setPlayerState(PlayerState.Stopped);
		onPlaybackStop();
		stopForeground(true);
		audioFocusHelper.abandonFocus();
		audioFocus = AudioFocus.NoFocusNoDuck;
		stopSelf();
	}

	/**
	 * The state goes to the playlist too, whose list shows it.
	 */
	void setPlayerState(PlayerState state) {
		playerState = state;
		if (playlist != null) {
			playlist.setPlayerState(state);
		}
		// The track's cache status follows the player too: the screens' menus and status lines read it.
		if (audioCache != null && currentItem != null && state != PlayerState.Preparing) {
			audioCache.setStatus(currentItem.getUri(), state == PlayerState.Paused ? CacheStatus.PAUSED
					: state == PlayerState.Stopped ? CacheStatus.STOPPED : streaming ? CacheStatus.STREAMING : CacheStatus.PLAYING);
		}
		Intent intent = new Intent(BROADCAST_STATE_CHANGED);
		intent.putExtra(EXTRA_STATE, state.name());
		intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
		intent.putExtra(EXTRA_CURRENT_ITEM, currentItem);
		sendBroadcast(intent);
	}

	/**
	 * Shows the service's notification with the text, and keeps the service in the foreground.
	 */
	void updateNotification(String text) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, NOTIFICATION_CHANNEL);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.app_name)).setContentText(text).setOngoing(true);
		startForeground(getServiceType(), builder.build());
	}

	void requestAudioFocus() {
		if (audioFocus != AudioFocus.Focused && audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
			audioFocus = AudioFocus.Focused;
		}
	}

	/**
	 * Starts the prepared player at the volume audio focus allows; without focus it stays silent.
	 */
	void startPlayer() {
		if (audioFocus == AudioFocus.NoFocusNoDuck) {
			return;
		}
		player.setVolume(audioFocus == AudioFocus.NoFocusCanDuck ? DUCK_VOLUME : 1.0f);
		if (player.canPerform(MediaPlayerAction.START) && !player.isPlaying()) {
			player.start();
		}
	}

	void onAudioFocusChanged(AudioFocus focus) {
		audioFocus = focus;
		if (focus == AudioFocus.NoFocusNoDuck) {
			pause(false);
		} else if (focus == AudioFocus.Focused && resumeOnFocusGain && isPaused()) {
			resume();
		} else if (isPlaying()) {
			startPlayer();
		}
	}

	/**
	 * A track paused while it was being prepared starts when resumed.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		if (seekOnPrepared > 0) {
			player.seekTo(seekOnPrepared);
		}
		if (playerState != PlayerState.Paused) {
			startPlaying();
			onPlaybackStart();
		}
	}

	/**
	 * The finished track starts from the beginning next time.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		onTrackProgress(getCurrentFile(), 0);
		if (autoAdvance && getMode() == 0 && playlist != null && playlist.next(AdvanceMode.AUTOMATIC) != -1) {
			playItem(playlist.getCurrentItem(), 0);
		} else {
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail();
		return true;
	}

	/**
	 * Tells the new track's title and playlist index.
	 */
	protected void onTrackChanged(String nowPlayingText) {
		sendBroadcast(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, nowPlayingText));
		sendBroadcast(new Intent(BROADCAST_TRACK_CHANGED).putExtra(EXTRA_TRACK_INDEX, getCurrentTrackIndex()));
	}

	/**
	 * Tells the position of the track, every second while playing and after a seek.
	 */
	protected void onTrackProgress(String track, long position) {
		sendBroadcast(new Intent(BROADCAST_POSITION_CHANGED).putExtra(EXTRA_FILE, track).putExtra(EXTRA_SEEK_POSITION, (int) position));
	}

	protected void onPlaybackStart() {
		progressTicker.start();
	}

	protected void onPlaybackStop() {
		progressTicker.stop();
	}

	protected void onPlaybackPause() {
		progressTicker.stop();
	}

	protected void onPlaybackResume() {
		progressTicker.start();
	}

	/**
	 * Prepares the item in a new player; onPrepared starts it, at seekTo ms when that is above 0.
	 */
	private void playItem(AudioItem item, int seekTo) {
		releasePlayer();
		// The track left for another gets the status a stop gives it.
		if (audioCache != null && currentItem != null && !isStopped() && !AudioItem.areSame(item, currentItem)) {
			audioCache.setStatus(currentItem.getUri(), CacheStatus.STOPPED);
		}
		currentItem = item;
		seekOnPrepared = seekTo > 0 ? seekTo : 0;
		resumeOnFocusGain = false;
		onTrackChanged(getNowPlayingText());
		setPlayerState(PlayerState.Preparing);
		requestAudioFocus();
		player = new AudioPlayer(this);
		try {
			String uri = item.getUri();
			String cachedPath = audioCache != null && audioCache.hasFile(uri) ? audioCache.getFilePath(uri) : null;
			streaming = cachedPath == null && item.isRemote();
			if (cachedPath != null) {
				player.setDataSource(cachedPath);
			} else if (item.isAsset()) {
				String folder = playlist != null ? playlist.getFolder() : "";
				player.setDataSource(getAssets().openFd(folder.length() > 0 ? folder + "/" + uri : uri));
			} else {
				player.setDataSource(uri);
			}
			player.prepareAsync();
		} catch (IOException | IllegalArgumentException e) {
			fail();
		}
	}

	private void resume() {
		resumeOnFocusGain = false;
		requestAudioFocus();
		startPlaying();
		onPlaybackResume();
	}

	private void startPlaying() {
		setPlayerState(PlayerState.Playing);
		updateNotification(getNowPlayingText() + " (" + getString(R.string.audio_notification_playing) + ")");
		startPlayer();
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/**
	 * Stops and tells the screens that the current track could not be played.
	 */
	private void fail() {
		String message = getString(R.string.error_message, getNowPlayingText());
		stop();
		sendBroadcast(new Intent(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE, message));
	}
}
