/*
 * Runs the screen for one podcast episode: title, date, description, play state, position and
 * download state, with play, pause, stop, rewind, download, cancel and delete offered by buttons,
 * a context menu and the options menu. onStart loads the playlist and track, binds AudioService
 * and AudioCacheService, and registers three broadcast receivers. onStop saves the cache, unbinds
 * and unregisters. Until a binding completes, audioService or audioCache is null, and methods fall
 * back to intents sent to the service or skip the work. The receivers call package-visible members
 * here to keep the views in step with the services.
 */
package com.welrevan.QuranAmharicMP3Translation;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

public class Podcast17862_Episode extends SherlockActivity {
    /**
     * Index of the action bar title. It is -1 until onCreate resolves it from getTitleClassName.
     */
    int titleId = -1;
    /**
     * Index of the shown track in playlist, where -1 means no track is loaded. It is saved and
     * restored under the key Track.
     */
    int currentTrack = -1;
    Playlist playlist;
    /**
     * Stays false in this class, so onCreateOptionsMenu removes the share item.
     */
    private boolean shareEnabled = false;
    /**
     * Static, so it applies to every instance. It gates the download entries of the context menu
     * and of onPrepareOptionsMenu.
     */
    private static boolean downloadEnabled = true;
    /**
     * Used by the context menu play entry. onStart replaces it with the preference default, while
     * the play button always asks for STREAM.
     */
    PlayMode playMode = PlayMode.STREAM;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageView backgroundImage;
    TextView currentTimeText;
    private TextView totalTimeText;
    private View buttonsView;
    private TextView statusText;
    SeekBar seekBar;
    ProgressBar downloadProgress;
    private static ActionBarHelper2 titleHelper = new ActionBarHelper2();

    private MenuItem gotoCurrentTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * The cache receiver posts its delayed status reset on this handler.
     */
    final Handler handler = new Handler();
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();
    private ServiceConnection audioServiceConnection = new AudioServiceConnection2(this);
    AudioService audioService;
    /**
     * Together with audioServiceBinding, this flag keeps onStart and startAudioService from
     * binding a second time and tells onStop whether to unbind.
     */
    boolean audioServiceBound;
    private boolean audioServiceBinding;
    private Podcast17862_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast17862_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection2(this);
    private Podcast17862_Episode$AudioCacheServiceReceiver cacheReceiver;
    AudioCacheService audioCache;
    /**
     * Same role as audioServiceBound, for the cache service: onStart binds only when both flags
     * are false, and onStop unbinds when either is set.
     */
    boolean cacheServiceBound;
    private boolean cacheServiceBinding;
    boolean seeking;

    /**
     * Started for the Paused state and stopped for the other player states.
     */
    private ProgressTicker progressTicker = new ProgressTicker(new ProgressTickerCallback(this));

    /**
     * Posted on the seek bar one second after updateSeekBar sees the service playing this track.
     */
    Runnable progressUpdater = new ProgressUpdater(this);

    /**
     * Finds the seek bar once and keeps it. onStop clears the field, so the next call looks the
     * view up again.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * The podcast this screen belongs to. Podcast17861_Episode overrides these to show its own
     * podcast through the same code.
     */
    Playlist getPodcastPlaylist() {
        return Podcast17862_PlaylistManager.getCurrentPlaylist();
    }

    /**
     * Name the cache state is saved under in onStop, and that LOADED broadcasts are matched
     * against.
     */
    String getCacheFileName() {
        return "Podcast17862_cache.dat";
    }

    int getLayoutId() {
        return R.layout.podcast_episode_podcast17862;
    }

    int getBackgroundImageId() {
        return R.drawable.podcast17862_background_image;
    }

    String getTitleClassName() {
        return "com.welrevan.QuranAmharicMP3Translation.Podcast17862";
    }

    /**
     * Prefers the status the cache holds for file. With no cache bound, or when the cache reports
     * NONE, defaultValue is returned. For example, a DOWNLOADED file asked about with PLAYING
     * still shows DOWNLOADED.
     */
    final CacheStatus resolveStatus(String file, CacheStatus defaultValue) {
        CacheStatus status = audioCache != null ? audioCache.getStatus(file) : CacheStatus.NONE;
        return status == CacheStatus.NONE ? defaultValue : status;
    }

    /**
     * Makes index the current track and fills the text views from its item. It then syncs status,
     * stored position, duration, menu items and play state with the services. Without a playlist,
     * or when index has no item, nothing happens and currentTrack keeps its old value.
     */
    void loadTrack(int index) {
        if (playlist != null) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                currentTrack = index;
                String title = item.getTitle();
                String description = item.getDescription();
                String dateText = "";
                // A year that DateParser can parse is shown relative to now in abbreviated form. A
                // year it cannot parse is shown as the raw text.
                if (item.getYear() != null && item.getYear().length() > 0) {
                    Date date = DateParser.parse(item.getYear());
                    Date now = new Date();
                    if (date != null) {
                        CharSequence caption = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);
                        dateText = caption.toString();
                    } else {
                        dateText = item.getYear();
                    }
                }
                TextView titleView = (TextView) findViewById(R.id.title_text);
                if (titleView != null) {
                    titleView.setText(title);
                }
                TextView trackText = (TextView) findViewById(R.id.track_text);
                // The x_of_y text is 1-based: track index 0 in a playlist of 12 reads as 1 and 12.
                if ((trackText == null || currentTrack == -1 || playlist == null)) {
                    if (trackText != null) {
                        trackText.setVisibility(View.GONE);
                    }
                } else {
                    String text = getString(R.string.x_of_y, currentTrack + 1, playlist.getSize());
                    if (trackText != null) {
                        trackText.setText(text);
                        trackText.setVisibility(View.VISIBLE);
                    }
                }
                TextView dateView = (TextView) findViewById(R.id.date_text);
                if (dateText == null || dateText.length() <= 0) {
                    if (dateView != null) {
                        dateView.setVisibility(View.GONE);
                    }
                } else {
                    if (dateView != null) {
                        dateView.setText(dateText);
                        dateView.setVisibility(View.VISIBLE);
                    }
                }
                TextView descriptionView = (TextView) findViewById(R.id.description_text);
                if (descriptionView != null) {
                    if (description != null) {
                        descriptionView.setText(description);
                    } else {
                        descriptionView.setText(getString(R.string.no_description));
                    }
                }
                // artist is empty here, so the else branch hides the artist heading, line and
                // text.
                String artist = "";
                TextView artistHeadingText = (TextView) findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistText = (TextView) findViewById(R.id.artist_text);
                if (artist.length() > 0) {
                    if (artistHeadingText != null) {
                        artistHeadingText.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(artist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingText != null) {
                        artistHeadingText.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                // Status and stored position come from the cache, so both are refreshed only while
                // audioCache is bound.
                refreshStatus(item.getUri());
                updateProgressFor(item.getUri());
                // A duration of 0 or less leaves the total time and seek bar maximum as they were.
                // Otherwise the maximum is the duration times 1000, so 90 gives 90000.
                if (item.getDuration() > 0) {
                    setTotalTime(TimeFormatter.formatDuration(item.getDuration()));
                    if (getSeekBar() != null) {
                        seekBar.setMax(item.getDuration() * 1000);
                    }
                }
                updateGotoCurrentItem();
                updateDownloadMenuItems();
                // This is the same per-state handling as the service receiver's STATE_CHANGED
                // branch. Here it runs against the bound service's state without checking which
                // track the service plays.
                if (audioService != null) {
                    updatePlayPauseButtons(audioService.isPlaying());
                    PlayerState state = audioService.getPlayerState();
                    if (state == PlayerState.Playing) {
                        updateSeekBar();
                        stopProgressTicker();
                        String file = getCurrentFile();
                        showStatus(resolveStatus(file, CacheStatus.PLAYING));
                    } else if (state == PlayerState.Paused) {
                        startProgressTicker();
                        showStatus(CacheStatus.PAUSED);
                    } else if (state == PlayerState.Stopped) {
                        resetProgress();
                        stopProgressTicker();
                        String file = getCurrentFile();
                        showStatus(resolveStatus(file, CacheStatus.STOPPED));
                    } else if (state == PlayerState.Preparing) {
                        stopProgressTicker();
                        if (playlist != null) {
                            item = playlist.getItem(currentTrack);
                            if (item != null && item.isDownloadable()) {
                                boolean ready = audioCache != null && audioCache.hasFile(item.getUri());
                                if (!ready) {
                                    String statusMessage = getString(R.string.buffering);
                                    setStatusMessage(statusMessage);
                                }
                            }
                        }
                    }
                }
                String title2 = ActionBarHelper.getTitle(this, titleId);
            }
        }
    }

    /**
     * Shows one of the play and pause buttons and points the surrounding buttons view at the
     * matching listener. A tap there pauses while playing and plays otherwise.
     */
    void updatePlayPauseButtons(boolean playing) {
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
        }
        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Starts the service so it keeps running past an unbind, then binds unless already bound.
     * audioServiceBinding marks the pending bind for onStart and onStop. When already bound, the
     * seek bar is refreshed at once instead.
     */
    void startAudioService(Intent serviceIntent) {
        startService(serviceIntent);
        if (!audioServiceBound) {
            audioServiceBinding = true;
            bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
    }

    /**
     * Skips ids already in the menu, so building the menu again adds no duplicates.
     */
    private static void addMenuItem(ContextMenu menu, int itemId, int titleId) {
        if (menu.findItem(itemId) == null) {
            menu.add(0, itemId, 0, titleId);
        }
    }

    /**
     * STOPPED and READY clear the status line. Any other status shows its own text.
     */
    void showStatus(CacheStatus status) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
                statusText.setText("");
            } else {
                statusText.setText(status.toText(this));
            }
        }
    }

    /**
     * Returns false without a cache service, and for files that are QUEUED, DOWNLOADING,
     * DOWNLOADED or PLAYING. Every other status allows a download.
     */
    private boolean canDownload(String file) {
        boolean download = false;
        if (audioCache != null) {
            CacheStatus status = audioCache.getStatus(file);
            download = (status != CacheStatus.QUEUED) && (status != CacheStatus.DOWNLOADING) && (status != CacheStatus.DOWNLOADED) && (status != CacheStatus.PLAYING);
        }
        return download;
    }

    /**
     * True when the bound service's current file belongs to this playlist, whatever track this
     * screen shows.
     */
    private boolean isPlayingFromPlaylist() {
        return audioService != null && playlist != null && playlist.contains(audioService.getCurrentFile());
    }

    private boolean isQueuedOrDownloading(String file) {
        boolean queued = false;
        if (audioCache != null) {
            CacheStatus status = audioCache.getStatus(file);
            queued = (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING);
        }
        return queued;
    }

    /**
     * Stricter than isPlayingFromPlaylist: the service's track index must also equal currentTrack.
     */
    boolean isServicePlayingTrack() {
        return audioService != null && playlist != null && playlist.contains(audioService.getCurrentFile()) && audioService.getCurrentTrackIndex() == currentTrack;
    }

    final boolean isCurrentFile(String file) {
        return (file != null && file.length() > 0 && file.equals(getCurrentFile()));
    }


    /**
     * Pauses only when the service plays this very track. The PAUSED status is stored in the cache
     * before the PAUSE intent is sent.
     */
    final void pausePlayback() {
        if (audioService != null) {
            boolean updateStatus = (playlist != null && playlist.contains(audioService.getCurrentFile()) && audioService.getCurrentTrackIndex() == currentTrack);
            if (updateStatus) {
                if (audioCache != null) {
                    audioCache.setStatus(getCurrentFile(), CacheStatus.PAUSED);
                }
                Intent serviceIntent = new Intent("com.welrevan.QuranAmharicMP3Translation.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
                startService(serviceIntent);
            }
        }
    }

    /**
     * Writes free text to the same view showStatus uses, so whichever of the two is called last is
     * what the user sees.
     */
    final void setStatusMessage(String message) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(message);
        }
    }


    /**
     * Returns 0 when the layout has no seek bar, so SEEK_TO and the stored progress are then 0.
     */
    private int getSeekPosition() {
        return getSeekBar() != null ? seekBar.getProgress() : 0;
    }

    /**
     * Without a cache service, the status line is left unchanged.
     */
    final void refreshStatus(String file) {
        if (audioCache != null) {
            CacheStatus status = audioCache.getStatus(file);
            showStatus(status);
        }
    }

    /**
     * Without a playlist, or without an item at currentTrack, the result is "".
     */
    final String getCurrentFile() {
        return playlist != null && playlist.getItem(currentTrack) != null ? playlist.getItem(currentTrack).getUri() : "";
    }

    /**
     * Only a stored position above 0 moves the seek bar. A position of 0, or no cache, leaves the
     * bar and the time text as they were.
     */
    final void updateProgressFor(String file) {
        if (audioCache != null) {
            int progress = audioCache.getProgress(file);
            if (progress > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(progress);
                    String formattedTime = TimeFormatter.formatTime(progress);
                    setCurrentTime(formattedTime);
                }
            }
        }
    }

    /**
     * Shows the go-to-current-track item only when the service plays a file of this playlist whose
     * current index differs from the shown track, such as index 3 playing while track 5 is shown.
     * The menu is invalidated only when visibility actually changes.
     */
    final void updateGotoCurrentItem() {
        boolean shouldShow = true;
        if (gotoCurrentTrackItem != null) {
            boolean visible = gotoCurrentTrackItem.isVisible();
            if (!(audioService != null && currentTrack != -1 && isPlayingFromPlaylist() && (playlist == null || playlist.getCurrentIndex() != currentTrack))) {
                shouldShow = false;
            }

            if (visible != shouldShow) {
                gotoCurrentTrackItem.setVisible(shouldShow);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTime(String total) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(total);
        }
    }

    /**
     * Recomputes the visibility of the download, cancel and delete items and invalidates the
     * options menu only if one of them changed. Without a cache service or a playlist, all three
     * are hidden.
     */
    final void updateDownloadMenuItems() {
        boolean update = false;
        if (audioCache != null && playlist != null) {
            String file = getCurrentFile();
            AudioItem item = playlist.getItem(currentTrack);
            // Download and cancel need a downloadable item that is not yet cached. Delete needs
            // only the file to be cached.
            boolean canDownload = item != null && item.isDownloadable() && !audioCache.hasFile(file);
            if (downloadItem != null) {
                boolean downloadVisible = downloadItem.isVisible();
                boolean download = canDownload && (canDownload(file));
                if (downloadVisible != download) {
                    downloadItem.setVisible(download);
                    update = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean cancelDownloadVisible = cancelDownloadItem.isVisible();
                boolean downloading = false;
                if (canDownload && audioCache != null) {
                    // Here cancel is shown only for DOWNLOADING, while onPrepareOptionsMenu also
                    // shows it for QUEUED.
                    downloading = (audioCache.getStatus(file) == CacheStatus.DOWNLOADING);
                }
                if (cancelDownloadVisible != downloading) {
                    cancelDownloadItem.setVisible(downloading);
                    update = true;
                }
            }
            if (deleteItem != null) {
                boolean deleteVisible = deleteItem.isVisible();
                boolean deletable = audioCache.hasFile(getCurrentFile());
                if (deleteVisible != deletable) {
                    deleteItem.setVisible(deletable);
                    update = true;
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                update = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                update = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                update = true;
            }
        }
        if (update) {
            invalidateOptionsMenu();
        }
    }

    final void setCurrentTime(String time) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(time);
        }
    }

    /**
     * Used for the Stopped state and for the service receiver's reset branch.
     */
    final void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Always looks the seek bar up again. When the service is not ready or plays another track,
     * the position comes from the cache. Otherwise the bar's maximum, the position and the total
     * time come from the service. Both paths then set the seek listener and the play or pause
     * button.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            boolean isCurrent = (playlist != null && playlist.contains(audioService.getCurrentFile()) && audioService.getCurrentTrackIndex() == currentTrack);
            if (!audioService.isReady() || !isCurrent) {
                // The service is not on this track: show the position stored in the cache
                AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
                if (audioCache != null && item != null) {
                    int progress = audioCache.getProgress(item.getUri());
                    if (progress > 0) {
                        seekBar.setProgress(progress);
                        String formattedTime = TimeFormatter.formatTime(progress);
                        setCurrentTime(formattedTime);
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            } else {
                seekBar.setMax(audioService.getDuration());
                int progress = audioService.getPosition();
                if (progress > 0) {
                    seekBar.setProgress(progress);
                    String formattedTime = TimeFormatter.formatTime(progress);
                    setCurrentTime(formattedTime);
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int duration = audioService.getDuration();
                if (duration > 0) {
                    String formattedTime = TimeFormatter.formatTime(duration);
                    setTotalTime(formattedTime);
                } else {
                    setTotalTime("0:00");
                }
                // progressUpdater is posted only while the service is playing, one second later.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
            seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
            // The pause button shows only when the service is playing and is on this track.
            boolean playing = audioService.isPlaying() && isCurrent;
            updatePlayPauseButtons(playing);
        }
    }

    final void startProgressTicker() {
        if (progressTicker != null) {
            progressTicker.start();
        }
    }

    /**
     * Acts only once setCurrentTime has looked up the current-time view, since it checks the
     * cached field. It then leaves that view visible.
     */
    final void stopProgressTicker() {
        if (progressTicker != null && currentTimeText != null) {
            progressTicker.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        finish();
    }

    /**
     * Handles context menu ids 11 to 19 added by onCreateContextMenu. Download and delete fall
     * back to intents to AudioCacheService when it is not bound. Cancel does nothing without the
     * service.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case 11: {
                if (audioCache != null) {
                    // The third argument is true for download-and-play, matching the AUTOPLAY
                    // extra that the intent fallback sends.
                    audioCache.download(getCurrentFile(), false, true);
                } else {
                    Intent downloadIntent = new Intent("com.welrevan.QuranAmharicMP3Translation.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.FROM_URI", getCurrentFile());
                    downloadIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.AUTOPLAY", true);
                    startService(downloadIntent);
                }
                break;
            }
            case 12: {
                if (audioCache != null) {
                    audioCache.download(getCurrentFile(), false, false);
                } else {
                    Intent downloadIntent = new Intent("com.welrevan.QuranAmharicMP3Translation.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.FROM_URI", getCurrentFile());
                    downloadIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                break;
            }
            case 13: {
                if (audioCache != null) {
                    audioCache.cancelDownload(getCurrentFile());
                }
                break;
            }
            case 14: {
                // Id 14 streams regardless of the preference. Id 15 plays with the preferred
                // playMode.
                startPlayback(PlayMode.STREAM);
                break;
            }
            case 15: {
                startPlayback(playMode);
                break;
            }
            case 16: {
                if (isServicePlayingTrack()) {
                    pausePlayback();
                }
                break;
            }
            case 17: {
                if (isPlayingFromPlaylist()) {
                    Intent serviceIntent = new Intent("com.welrevan.QuranAmharicMP3Translation.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(serviceIntent);
                }
                break;
            }
            case 18: {
                if (isPlayingFromPlaylist()) {
                    // Rewind seeks the service to 0 and clears the stored position of the
                    // playlist's current item, which may differ from the shown track. The shown
                    // bar is reset only when the service plays this track.
                    audioService.seekTo(0);
                    if (audioCache != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCache.setProgress(currentItem.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null && isServicePlayingTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            }
            case 19: {
                if (audioCache != null) {
                    audioCache.deleteCachedFile(getCurrentFile());
                } else {
                    Intent deleteIntent = new Intent("com.welrevan.QuranAmharicMP3Translation.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.FROM_URI", getCurrentFile());
                    startService(deleteIntent);
                }
                break;
            }
            default: {
                // Ids not listed here go to the superclass, and its result is returned.
                handled = super.onContextItemSelected(item);
            }
        }
        return handled;
    }

    /**
     * Builds the views, wires the buttons and their context menus, and sets up the action bar and
     * background. A saved Track index is restored. When no track is set, the TRACK_INDEX launch
     * extra is loaded. Both loads require playlist to be set already.
     */
    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        TextView statusView = (TextView) findViewById(R.id.status_text);
        if (statusView != null) {
            // A failed color parse is ignored and leaves the layout's own color.
            try {
                statusView.setTextColor(Color.parseColor("#bebebe"));
            } catch (IllegalArgumentException e) {
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }
        // The title index is resolved once per instance. A negative result makes the action bar
        // show the app name.
        if (titleId == -1) {
            titleId = ActionBarHelper.getTitleId(this, getTitleClassName());
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            String navigationType = titleHelper.getTitle(this, "list");
            ActionBarHelper.setupActionBar(actionBar, true, navigationType);
            if (titleId >= 0) {
                String title = ActionBarHelper.getTitle(this, titleId);
                ActionBarHelper.setTitle(actionBar, title);
            } else {
                ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
            }
        }
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), getBackgroundImageId());
        }
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }
        if (savedInstanceState != null) {
            currentTrack = savedInstanceState.getInt("Track");
            // A saved index of -1 is not loaded, so the screen then waits for the launch extra or
            // onStart.
            if (playlist != null && currentTrack != -1) {
                loadTrack(currentTrack);
            }
        }
        if (playlist != null && currentTrack == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int startTrack = intent.getIntExtra("TRACK_INDEX", -1);

                // The playlist is fetched again before the start track is loaded.
                playlist = getPodcastPlaylist();

                loadTrack(startTrack);
            }
        }

        ActivityLifecycleHelper.onCreate(this);
        // Makes the volume keys control the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Builds the long-press menu for the play, pause and buttons views. Nothing but the header is
     * added until the cache service is bound and a playlist is loaded.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (audioCache != null && playlist != null) {
                AudioItem item = playlist.getItem(currentTrack);
                boolean canDownload = item != null && item.isDownloadable() && !audioCache.hasFile(getCurrentFile());
                // For a downloadable item that is not yet cached, this branch offers download
                // entries, cancel when the file is queued or downloading, and stream unless its
                // status rules that out. Pause and stop are added by the service state.
                if (canDownload) {
                    if (downloadEnabled && canDownload(getCurrentFile())) {
                        addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.audio_context_menu_download);
                    }
                    if (isQueuedOrDownloading(getCurrentFile())) {
                        addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                    }
                    boolean canStream = false;
                    String file = getCurrentFile();
                    if (audioCache != null) {
                        CacheStatus status = audioCache.getStatus(file);
                        canStream = (status != CacheStatus.STREAMING) && (status != CacheStatus.DOWNLOADING) && (status != CacheStatus.DOWNLOADED) && (status != CacheStatus.PLAYING) && (status != CacheStatus.PAUSED);
                    }
                    if (canStream) {
                        addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                    }
                    if (isServicePlayingTrack() && (audioService.isPlaying())) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isServicePlayingTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else if (audioService != null) {
                    // For a cached or non-downloadable item with a bound service, play is offered
                    // unless this track is already playing, plus pause and stop as that state
                    // allows.
                    if (!(isServicePlayingTrack() && audioService.isPlaying())) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                    if (isServicePlayingTrack() && (audioService.isPlaying())) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isServicePlayingTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else if (!(isServicePlayingTrack() && audioService.isPlaying())) {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }

                // Rewind is offered once the seek bar is past 0, and delete whenever the file is
                // cached.
                if (seekBar != null && seekBar.getProgress() > 0) {
                    addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                }
                if (audioCache.hasFile(getCurrentFile())) {
                    addMenuItem(menu, 19, R.string.audio_context_menu_delete);
                }
            }
        }
    }

    /**
     * Dialog id 0 is built by DialogFactory. Other ids go to the framework.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog;
        switch (dialogId) {
            case 0: {
                dialog = DialogFactory.create(this);
                break;
            }
            default: {
                dialog = super.onCreateDialog(dialogId);
            }
        }
        return dialog;
    }

    /**
     * Inflates the options menu and keeps the four items the visibility code toggles. It then
     * either fills the share provider or removes the share item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        if (shareEnabled) {
            MenuItem mi = menu.findItem(R.id.share);
            if (mi != null) {
                ShareActionProvider provider = (ShareActionProvider) mi.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    String content = "";
                    String title = this.getTitle().toString();
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(currentTrack);
                        if (item != null) {
                            String itemTitle = item.getTitle();
                            String itemArtist = item.getArtist();
                            String itemAlbum = item.getAlbum();
                            String itemDate = item.getYear();
                            boolean hasArtist = itemArtist != null && itemArtist.length() > 0;
                            boolean hasAlbum = itemAlbum != null && itemAlbum.length() > 0;
                            boolean hasDate = itemDate != null && itemDate.length() > 0;
                            // Builds a bracketed suffix of artist, album and date, comma separated
                            // in that order. Title T with artist A and a parsable date gives T (A,
                            // date). A date that does not parse is left out.
                            if (hasArtist || hasAlbum || hasDate) {
                                String fullTitle = itemTitle + " (";
                                if (hasArtist) {
                                    fullTitle += itemArtist;
                                    if (hasAlbum) {
                                        fullTitle += ", " + itemAlbum;
                                    }
                                    if (hasDate) {
                                        Date date = DateParser.parse(itemDate);
                                        if (date != null) {
                                            fullTitle += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else if (hasAlbum) {
                                    fullTitle += itemAlbum;
                                    if (hasDate) {
                                        Date date = DateParser.parse(itemDate);
                                        if (date != null) {
                                            fullTitle += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else if (hasDate) {
                                    Date date = DateParser.parse(itemDate);
                                    if (date != null) {
                                        fullTitle += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                                fullTitle += ")";
                                itemTitle = fullTitle;
                            }
                            // The shared text is the title, a space and the item's URI. Without a
                            // playlist it is the activity title.
                            String urlStr = item.getUri();
                            content = itemTitle + " ";
                            content += urlStr;
                        }
                    } else {
                        content = title;
                    }
                    // Sent as plain text wrapped in the listening_to string.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");

                    String shareMessage = getString(R.string.listening_to, content);
                    intent.putExtra(Intent.EXTRA_TEXT, shareMessage);

                    provider.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(menuInflater, menu, true);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Drops the background drawables so the image view no longer holds them once the activity
     * ends.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }

    }

    /**
     * Handles a new launch of this activity. The old playlist is kept when none is returned, and
     * TRACK_INDEX is loaded only when present.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            Playlist newPlaylist = getPodcastPlaylist();
            if (newPlaylist != null) {
                playlist = newPlaylist;
            }
            int startTrack = intent.getIntExtra("TRACK_INDEX", -1);
            if (startTrack != -1) {
                loadTrack(startTrack);
            }
        }
    }

    /**
     * Options items follow the context menu entries. Download never autoplays, cancel needs the
     * cache service, and rewind behaves like context id 18.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.stop: {
                if (isPlayingFromPlaylist()) {
                    Intent serviceIntent = new Intent("com.welrevan.QuranAmharicMP3Translation.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(serviceIntent);
                }
                break;
            }
            case R.id.preferences: {
                Intent settingsActivity = new Intent(this, PodcastPreferences.class);
                startActivity(settingsActivity);
                break;
            }
            case R.id.download: {
                if (audioCache != null) {
                    audioCache.download(getCurrentFile(), false, false);
                } else {
                    Intent downloadIntent = new Intent("com.welrevan.QuranAmharicMP3Translation.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.FROM_URI", getCurrentFile());
                    downloadIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                break;
            }
            case R.id.cancel_download: {
                if (audioCache != null) {
                    audioCache.cancelDownload(getCurrentFile());
                }
                break;
            }
            case R.id.goto_current_track: {
                if (playlist != null) {
                    // Loads the playlist's current index, or shows a toast when there is none or
                    // no playlist.
                    int currentTrackIndex = playlist.getCurrentIndex();
                    if (currentTrackIndex != -1) {
                        loadTrack(currentTrackIndex);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.rewind: {
                if (isPlayingFromPlaylist()) {
                    audioService.seekTo(0);
                    if (audioCache != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCache.setProgress(currentItem.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null && isServicePlayingTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            }
            case R.id.delete: {
                if (audioCache != null) {
                    audioCache.deleteCachedFile(getCurrentFile());
                } else {
                    Intent deleteIntent = new Intent("com.welrevan.QuranAmharicMP3Translation.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.FROM_URI", getCurrentFile());
                    startService(deleteIntent);
                }
                break;
            }
            default: {
                // Unhandled ids go first to ActionBarHelper and then to the superclass. false is
                // returned only when neither handles them.
                if (!ActionBarHelper.onMenuItemSelected(this, item) && !super.onOptionsItemSelected(item)) {
                    handled = false;
                }
            }
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);
    }

    /**
     * Sets all visibility from scratch on each preparation, unlike updateDownloadMenuItems, which
     * changes only what differs. It also hides the download items when downloadEnabled is false.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoCurrentTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean playlistPlaying = playlist.contains(audioService.getCurrentFile());
                int currentIndex = playlist.getCurrentIndex();
                // Go-to is shown when the service plays from this playlist, the playlist has a
                // current index, and that index is not the shown track.
                gotoCurrentTrackItem.setVisible(playlistPlaying && currentIndex != -1 && currentIndex != currentTrack);
            } else {
                gotoCurrentTrackItem.setVisible(false);
            }
        }
        if (downloadEnabled && audioCache != null && playlist != null) {
            String file = getCurrentFile();
            AudioItem item = playlist.getItem(currentTrack);
            boolean canDownload = item != null && item.isDownloadable() && !audioCache.hasFile(file);
            if (downloadItem != null) {
                downloadItem.setVisible(canDownload && (canDownload(file)));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(canDownload && (isQueuedOrDownloading(file)));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(audioCache.hasFile(getCurrentFile()));
            }
        } else {
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves currentTrack under Track, which onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Track", currentTrack);
    }

    /**
     * Loads the playlist if missing, then the current track or the launch TRACK_INDEX. It reads
     * the default play mode, binds both services, registers the three receivers and refreshes the
     * seek bar. The bound and binding flags and the null receiver checks stop repeated starts from
     * binding or registering twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        if (playlist == null) {
            playlist = getPodcastPlaylist();
        }
        if (playlist != null) {
            if (currentTrack != -1) {
                loadTrack(currentTrack);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int startTrack = intent.getIntExtra("TRACK_INDEX", -1);
                    if (startTrack != -1) {
                        loadTrack(startTrack);
                    }
                }
            }
        }
        playMode = PodcastPreferences.getDefaultPlayMode(this);
        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;
            // START with player type 2 is used here only for binding. BIND_AUTO_CREATE creates the
            // service if it is not running.
            Intent serviceIntent = new Intent("com.welrevan.QuranAmharicMP3Translation.audio.action.START", null, getApplicationContext(), AudioService.class);
            serviceIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.PLAYER_TYPE", 2);
            bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound && !cacheServiceBinding) {
            cacheServiceBinding = true;
            Intent serviceIntent = new Intent("com.welrevan.QuranAmharicMP3Translation.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            bindService(serviceIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.welrevan.QuranAmharicMP3Translation.broadcast.STATE_CHANGED");
            filter.addAction("com.welrevan.QuranAmharicMP3Translation.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.welrevan.QuranAmharicMP3Translation.broadcast.POSITION_CHANGED");
            filter.addAction("com.welrevan.QuranAmharicMP3Translation.broadcast.TRACK_CHANGED");
            filter.addAction("com.welrevan.QuranAmharicMP3Translation.broadcast.ERROR");

            filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast17862_Episode$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (fileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.welrevan.QuranAmharicMP3Translation.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.welrevan.QuranAmharicMP3Translation.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.welrevan.QuranAmharicMP3Translation.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.welrevan.QuranAmharicMP3Translation.FileDownloader.broadcast.ERROR");
            filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new Podcast17862_Episode$FileDownloaderReceiver(this);
            if (fileDownloaderReceiver != null) {
                registerReceiver(fileDownloaderReceiver, filter);
            }
        }
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.DELETED");
            filter.addAction("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.LOADED");
            filter.addAction("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.ERROR");

            filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Podcast17862_Episode$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, filter);
            }
        }
        // The connections have not reported yet at this point, so with audioService still null
        // this only looks up the seek bar.
        updateSeekBar();
    }

    /**
     * Saves the cache state under getCacheFileName, directly or through a SAVE_CACHE intent. It
     * then unbinds, clears both service fields, unregisters the receivers and forgets the status
     * and seek bar views, so later calls find them again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (audioCache != null) {
            audioCache.startSaving(getCacheFileName());
        } else {
            Intent serviceIntent = new Intent("com.welrevan.QuranAmharicMP3Translation.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
            serviceIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.FILENAME", getCacheFileName());
            startService(serviceIntent);
        }
        // A pending bind is released too, not only a completed one.
        if (audioServiceBound || audioServiceBinding) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
            audioService = null;
        }
        if (cacheServiceBound || cacheServiceBinding) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
            audioCache = null;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (fileDownloaderReceiver != null) {
            unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        statusText = null;
        seekBar = null;
        ActivityLifecycleHelper.onStop(this);
    }

    /**
     * Chooses how to play the shown track. Local files and assets play directly, and unavailable
     * or non-downloadable items do nothing. Other items play from the cache when stored, stream
     * when playMode is STREAM, or else start a download with autoplay. Each PLAY passes the seek
     * bar position as SEEK_TO.
     */
    private void startPlayback(PlayMode playMode) {
        if (playlist != null && playlist.isValidIndex(currentTrack)) {
            // The bound service is given this playlist, player type 2 and auto-advance before the
            // PLAY intent is sent.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.setPlayerType(2);
                audioService.setAutoAdvance(true);
            }
            AudioItem item = playlist.getItem(currentTrack);
            if (item != null) {
                if (item.isLocalFile()) {
                    Intent serviceIntent = new Intent("com.welrevan.QuranAmharicMP3Translation.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    serviceIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.TRACK_INDEX", currentTrack);
                    serviceIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.PLAYER_TYPE", 2);
                    int seekTo = getSeekPosition();
                    serviceIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.SEEK_TO", seekTo);
                    // Before the cache service is bound, the position is not stored.
                    if (audioCache != null) {
                        audioCache.setProgress(item.getUri(), seekTo);
                    }
                    showStatus(CacheStatus.PLAYING);
                    startAudioService(serviceIntent);
                } else if (item.isAsset()) {
                    Intent serviceIntent = new Intent("com.welrevan.QuranAmharicMP3Translation.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    serviceIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.TRACK_INDEX", currentTrack);
                    serviceIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.PLAYER_TYPE", 2);
                    int seekTo = getSeekPosition();
                    serviceIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.SEEK_TO", seekTo);
                    if (audioCache != null) {
                        audioCache.setProgress(item.getUri(), seekTo);
                    }
                    showStatus(CacheStatus.PLAYING);
                    startAudioService(serviceIntent);
                } else if (item.isUnavailable() || !item.isDownloadable()) {
                } else {
                    // From here on, items are remote and downloadable, and every path depends on
                    // the cache service.
                    if (audioCache != null) {
                        if (audioCache.hasFile(item.getUri())) {
                            Intent serviceIntent = new Intent("com.welrevan.QuranAmharicMP3Translation.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            serviceIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.TRACK_INDEX", currentTrack);
                            serviceIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.PLAYER_TYPE", 2);
                            int seekTo = getSeekPosition();
                            serviceIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.SEEK_TO", seekTo);
                            audioCache.setProgress(item.getUri(), seekTo);
                            // For a cached file, STREAMING is shown when the service is already on
                            // this file and reports isPlayingFile. Otherwise PLAYING is shown.
                            if (audioService != null && isCurrentFile(audioService.getCurrentFile()) && audioService.isPlayingFile()) {
                                showStatus(CacheStatus.STREAMING);
                            } else {
                                showStatus(CacheStatus.PLAYING);
                            }
                            startAudioService(serviceIntent);
                        } else if (playMode == PlayMode.STREAM) {
                            Intent serviceIntent = new Intent("com.welrevan.QuranAmharicMP3Translation.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            serviceIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.TRACK_INDEX", currentTrack);
                            serviceIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.PLAYER_TYPE", 2);
                            int seekTo = getSeekPosition();
                            serviceIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.SEEK_TO", seekTo);
                            audioCache.setProgress(item.getUri(), seekTo);
                            // For a stream, PLAYING is shown when the service is already on this
                            // file and reports isPlayingStream. Otherwise STREAMING is shown.
                            if (audioService != null && isCurrentFile(audioService.getCurrentFile()) && audioService.isPlayingStream()) {
                                showStatus(CacheStatus.PLAYING);
                            } else {
                                showStatus(CacheStatus.STREAMING);
                            }
                            startAudioService(serviceIntent);
                        } else if (canDownload(item.getUri())) {
                            String file = item.getUri();
                            if (file != null && file.length() > 0) {
                                // A download needs external storage. The seek position is stored
                                // first, and a download call that returns false shows a toast.
                                if (NetworkUtil.isStorageAvailable()) {
                                    audioCache.setProgress(item.getUri(), getSeekPosition());
                                    if (!audioCache.download(file, false, true)) {
                                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else {
                        // Only the path for remote items needs the cache service, so its absence
                        // is reported here.
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Used by the pause button and by the buttons view while playing.
     */
    private class PauseClickListener implements android.view.View.OnClickListener {
        public void onClick(View view) {
            pausePlayback();
        }
    }

    /**
     * A tap always asks for STREAM, unlike the context menu play entry, which uses playMode.
     */
    private class PlayClickListener implements android.view.View.OnClickListener {
        public void onClick(View view) {
            startPlayback(PlayMode.STREAM);
        }
    }
}
