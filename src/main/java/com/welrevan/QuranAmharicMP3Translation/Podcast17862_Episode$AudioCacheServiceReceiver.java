/*
 * Listens for broadcasts from the audio cache service and shows them on the episode screen it was
 * built with. Each action first checks that the broadcast is about the episode's current file, or
 * for LOADED its cache file name, and ignores the rest, so broadcasts for other tracks leave the
 * screen alone. Matching broadcasts update the status line, the download progress bar and the
 * download menu items through package-visible fields and methods of the activity. A finished
 * download flagged for autoplay also starts playback through the activity's startAudioService. The
 * activity registers the receiver in onStart and unregisters it in onStop.
 */
package com.welrevan.QuranAmharicMP3Translation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast17862_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Every branch reads and writes this activity's fields directly, such as downloadProgress,
     * audioCache, audioService, playlist and handler.
     */
    final Podcast17862_Episode episode;

    public Podcast17862_Episode$AudioCacheServiceReceiver(Podcast17862_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // LOADED compares the FILENAME extra with getCacheFileName, the same name the activity
        // sends when it asks the cache to save. Only a load of this podcast's cache file refreshes
        // the menu items.
        if ("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.LOADED".equals(action)) {
            String cacheFilename = intent.getStringExtra("com.welrevan.QuranAmharicMP3Translation.extra.FILENAME");
            if (cacheFilename != null && cacheFilename.equals(episode.getCacheFileName())) {
                episode.updateDownloadMenuItems();
            }
        } else if ("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String file = intent.getStringExtra("com.welrevan.QuranAmharicMP3Translation.extra.FROM_URI");
            // A missing or empty FROM_URI never matches. getCurrentFile returns an empty string
            // when no track is loaded, and the length check rejects that case before equals runs.
            if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile())) {
                episode.updateDownloadMenuItems();
            }
        } else if ("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String file = intent.getStringExtra("com.welrevan.QuranAmharicMP3Translation.extra.FROM_URI");
            if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile())) {
                // The progress bar is looked up on first use and kept in the activity field. If
                // the layout has no such view, the field stays null and hiding is skipped.
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.updateDownloadMenuItems();
                // A missing AUTOPLAY extra counts as false, so the download then only ends in the
                // DOWNLOADED status.
                boolean autoplay = intent.getBooleanExtra("com.welrevan.QuranAmharicMP3Translation.extra.AUTOPLAY", false);
                if (autoplay) {
                    // PLAY goes to AudioService with the current track index and player type 2,
                    // the same type the activity's other PLAY requests use and its service
                    // receiver checks.
                    Intent serviceIntent = new Intent("com.welrevan.QuranAmharicMP3Translation.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
                    episode.showStatus(CacheStatus.PLAYING);
                    if (file != null && episode.audioCache != null && episode.playlist != null) {
                        // The service's current position is stored with the status when a service
                        // is bound and reports a position other than -1. Otherwise only the status
                        // is stored.
                        int position = episode.audioService != null ? episode.audioService.getPosition() : -1;
                        if (position != -1) {
                            episode.audioCache.setProgressStatus(file, position, CacheStatus.PLAYING);
                        } else {
                            episode.audioCache.setStatus(file, CacheStatus.PLAYING);
                        }
                    }
                    serviceIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.TRACK_INDEX", episode.currentTrack);
                    serviceIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.PLAYER_TYPE", 2);
                    episode.startAudioService(serviceIntent);
                } else {
                    episode.showStatus(CacheStatus.DOWNLOADED);
                    if (file != null && episode.audioCache != null && episode.playlist != null) {
                        int position = episode.audioService != null ? episode.audioService.getPosition() : -1;
                        if (position != -1) {
                            episode.audioCache.setProgressStatus(file, position, CacheStatus.DOWNLOADED);
                        } else {
                            episode.audioCache.setStatus(file, CacheStatus.DOWNLOADED);
                        }
                    }
                }
            }
        } else if ("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.DELETED".equals(action)) {
            String file = intent.getStringExtra("com.welrevan.QuranAmharicMP3Translation.extra.FROM_URI");
            if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile())) {
                episode.setStatusMessage(context.getString(R.string.status_deleted));
                if (episode.handler != null) {
                    // After 4500 ms, a StatusResetRunnable built from this receiver runs on the
                    // activity's handler, so the deleted message stays up for that long.
                    episode.handler.postDelayed(new StatusResetRunnable(this), 4500L);
                }
                String message = context.getString(R.string.downloaded_file_deleted);
                Toast.makeText(episode, message, Toast.LENGTH_LONG).show();
            }
        } else if ("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.CANCELLED".equals(action)) {
            String file = intent.getStringExtra("com.welrevan.QuranAmharicMP3Translation.extra.FROM_URI");
            if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile())) {
                episode.showStatus(CacheStatus.CANCELLED);
                episode.updateDownloadMenuItems();
            }
        } else if ("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.ERROR".equals(action)) {
            // ERROR and STATUS_CHANGE carry the file in the FILE extra instead of FROM_URI, so the
            // name is read from a different key here.
            String file = intent.getStringExtra("com.welrevan.QuranAmharicMP3Translation.extra.FILE");
            if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile())) {
                String error = intent.getStringExtra("com.welrevan.QuranAmharicMP3Translation.extra.ERROR_MESSAGE");
                // A non-empty error text is shown inside the error_message format. A missing or
                // empty one falls back to the ERROR status text.
                if (error != null && error.length() > 0) {
                    String errorMessage = context.getString(R.string.error_message, error);
                    episode.setStatusMessage(errorMessage);
                } else {
                    episode.showStatus(CacheStatus.ERROR);
                }
                episode.updateDownloadMenuItems();
            }
        } else if ("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            String file = intent.getStringExtra("com.welrevan.QuranAmharicMP3Translation.extra.FILE");
            if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile())) {
                String statusText = intent.getStringExtra("com.welrevan.QuranAmharicMP3Translation.extra.STATUS");
                if (statusText != null) {
                    // valueOf needs the exact constant name. An unknown name throws
                    // IllegalArgumentException, which nothing in this method catches.
                    CacheStatus status = CacheStatus.valueOf(statusText);
                    episode.showStatus(status);
                    episode.updateDownloadMenuItems();
                }
            }
        }
    }
}
