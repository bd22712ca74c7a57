/*
 * Turns playback broadcasts from the audio service into updates of the episode screen. State
 * changes are applied only when the service plays with player type 2 and its playlist's current
 * item is the track shown. Any other state change resets the seek bar and shows the play button.
 * Position updates move the seek bar and store the position in the cache. Track changes load the
 * new track, and errors set the ERROR status while a service is bound. The activity registers the
 * receiver in onStart and unregisters it in onStop.
 */
package com.welrevan.QuranAmharicMP3Translation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17862_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast17862_Episode episode;

    public Podcast17862_Episode$AudioServiceReceiver(Podcast17862_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.welrevan.QuranAmharicMP3Translation.broadcast.STATE_CHANGED".equals(action)) {
            String stateText = intent.getStringExtra("com.welrevan.QuranAmharicMP3Translation.extra.STATE");
            // A missing PLAYER_TYPE reads as 0, which is not 2, so such a broadcast takes the
            // reset branch.
            int playerType = intent.getIntExtra("com.welrevan.QuranAmharicMP3Translation.extra.PLAYER_TYPE", 0);
            AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.welrevan.QuranAmharicMP3Translation.extra.CURRENT_ITEM");
            // All five checks must hold. For example, when the service plays index 4 but the
            // screen shows track 2, the else branch resets this screen instead.
            if (playerType == 2 && episode.playlist != null && currentItem != null && episode.playlist.getCurrentIndex() == episode.currentTrack && AudioItem.areSame(currentItem, episode.playlist.getCurrentItem())) {
                // valueOf throws if STATE is missing or is not the name of a PlayerState constant.
                PlayerState state = PlayerState.valueOf(stateText);
                // The branches below match the ones loadTrack runs for the bound service's current
                // state.
                episode.updatePlayPauseButtons(state == PlayerState.Playing);
                if (state == PlayerState.Playing) {
                    episode.updateSeekBar();
                    episode.stopProgressTicker();
                    String file = episode.getCurrentFile();
                    episode.showStatus(episode.resolveStatus(file, CacheStatus.PLAYING));
                } else if (state == PlayerState.Paused) {
                    episode.startProgressTicker();
                    episode.showStatus(CacheStatus.PAUSED);
                } else if (state == PlayerState.Stopped) {
                    episode.resetProgress();
                    episode.stopProgressTicker();
                    String file = episode.getCurrentFile();
                    episode.showStatus(episode.resolveStatus(file, CacheStatus.STOPPED));
                } else if (state == PlayerState.Preparing) {
                    episode.stopProgressTicker();
                    if (episode.playlist != null) {
                        AudioItem item = episode.playlist.getItem(episode.currentTrack);
                        if (item != null && item.isDownloadable()) {
                            // Buffering is shown only for downloadable items not yet in the cache.
                            // With no cache service bound, the item counts as not cached.
                            boolean ready = episode.audioCache != null && episode.audioCache.hasFile(item.getUri());
                            if (!ready) {
                                String statusMessage = episode.getString(R.string.buffering);
                                episode.setStatusMessage(statusMessage);
                            }
                        }
                    }
                }
                if (state == PlayerState.Playing) {
                    episode.updateGotoCurrentItem();
                }
            } else {
                episode.resetProgress();
                episode.updatePlayPauseButtons(false);
                episode.stopProgressTicker();
            }
        } else if ("com.welrevan.QuranAmharicMP3Translation.broadcast.POSITION_CHANGED".equals(action)) {
            String file = intent.getStringExtra("com.welrevan.QuranAmharicMP3Translation.extra.FILE");
            // isCurrentFile rejects null and empty names, so a broadcast without FILE is ignored.
            if (episode.isCurrentFile(file)) {
                int seekPosition = intent.getIntExtra("com.welrevan.QuranAmharicMP3Translation.extra.SEEK_POSITION", 0);
                // The cache still receives the position when the layout has no seek bar view.
                if (episode.getSeekBar() != null) {
                    episode.seekBar.setProgress(seekPosition);
                    String formattedTime = TimeFormatter.formatTime(seekPosition);
                    episode.setCurrentTime(formattedTime);
                }
                if (episode.audioCache != null) {
                    episode.audioCache.setProgress(file, seekPosition);
                }
            }
        } else if ("com.welrevan.QuranAmharicMP3Translation.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // Nothing to update for now-playing text changes
        } else if ("com.welrevan.QuranAmharicMP3Translation.broadcast.TRACK_CHANGED".equals(action)) {
            // A missing TRACK_INDEX gives -1. Once a track is loaded, -1 differs from currentTrack
            // and is passed to loadTrack, which changes nothing unless the playlist returns an
            // item for it.
            int newTrack = intent.getIntExtra("com.welrevan.QuranAmharicMP3Translation.extra.TRACK_INDEX", -1);
            if (newTrack != episode.currentTrack) {
                episode.loadTrack(newTrack);
            }
        } else if ("com.welrevan.QuranAmharicMP3Translation.broadcast.ERROR".equals(action)) {
            // The error status is shown only while a service is bound. With no service bound, the
            // broadcast is ignored.
            if (episode.audioService != null) {
                episode.showStatus(CacheStatus.ERROR);
            }
        }
    }
}
