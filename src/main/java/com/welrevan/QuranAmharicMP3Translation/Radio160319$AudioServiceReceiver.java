package com.welrevan.QuranAmharicMP3Translation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio160319$AudioServiceReceiver extends BroadcastReceiver {
    final Radio160319 activity;

    public Radio160319$AudioServiceReceiver(Radio160319 activity) {
        this.activity = activity;
    }

    /**
	 * Processes intents from the audio service while the activity's playlist is the one being
	 * played, and updates the controls, the position and the track title.
	 * @param context the Context in which the receiver is running
	 * @param intent the intent being received.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts are ignored unless the service is playing this activity's playlist.
		if (this.activity.isPlaylistPlaying()) {
			// Update the controls when the play state changes
			if ("com.welrevan.QuranAmharicMP3Translation.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.welrevan.QuranAmharicMP3Translation.extra.STATE");
				intent.getIntExtra("com.welrevan.QuranAmharicMP3Translation.extra.PLAYER_TYPE", 0);
				// The STATE extra must be the name of a PlayerState constant; valueOf throws for
				// null or an unknown name.
				PlayerState newState = PlayerState.valueOf(state);
				switch (newState) {
				// A new track starts from 0:00 with an empty seek bar and the service's title.
				case Preparing:
					if (this.activity.mAudioService != null) {
						this.activity.setTrackTitle(this.activity.mAudioService.getNowPlayingText());
					}
					this.activity.updatePlayPauseButtons(true);
					this.activity.startProgressTicker();
					if (this.activity.mSeekBar != null) {
						this.activity.mSeekBar.setProgress(0);
					}
					this.activity.setCurrentTime("0:00");
					break;
				case Stopped:
					this.activity.resetSeekBar();
					this.activity.updatePlayPauseButtons(false);
					this.activity.stopProgressTicker();
					// clear the status text unless it already says there is no track
					if (this.activity.mStatusText != null && !this.activity.mStatusText.equals(activity.getString(R.string.no_track))) {
					    this.activity.setTrackTitle("");
					}
					break;
				case Playing:
					Radio160319.isDownloadEnabled();
					Radio160319.isRadioPlayer();
					this.activity.refreshNowPlaying();
					this.activity.updatePlayPauseButtons(true);
					this.activity.startProgressTicker();
					break;
				case Paused:
					this.activity.updatePlayPauseButtons(false);
					this.activity.stopProgressTicker();
					break;
				default:
					break;
				}
				// Every state change redraws the list so the row indicators follow the player.
				BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
				if (baseAdapter != null) {
					baseAdapter.notifyDataSetChanged();
				}
			}
	
			// Update the position when it changes
			else if ("com.welrevan.QuranAmharicMP3Translation.broadcast.POSITION_CHANGED".equals(action)) {
				if (this.activity.mSeekBar != null) {
					// A missing SEEK_POSITION extra reads as 0. The time text is updated even when
					// no seek bar exists.
					int progress = intent.getIntExtra("com.welrevan.QuranAmharicMP3Translation.extra.SEEK_POSITION", 0);
					this.activity.mSeekBar.setProgress(progress);
					this.activity.setCurrentTime(Radio160319.formatPosition(progress));
				}
				else {
					Radio160319.isRadioPlayer();
					int progress = intent.getIntExtra("com.welrevan.QuranAmharicMP3Translation.extra.SEEK_POSITION", 0);
					this.activity.setCurrentTime(Radio160319.formatPosition(progress));
				}
			}
			
			// Update the track title when the now playing text changes
			else if ("com.welrevan.QuranAmharicMP3Translation.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Radio160319.showsNowPlayingText();
				String newTrackTitle = intent.getStringExtra("com.welrevan.QuranAmharicMP3Translation.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no_track placeholder. While the player is stopped, new
				// text is blanked unless the status already shows no_track.
				if (newTrackTitle == null || newTrackTitle.length() == 0) {
					newTrackTitle = this.activity.getString(R.string.no_track);
				}
				else {
					if (this.activity.mAudioService != null && this.activity.mAudioService.getPlayerState()
							== PlayerState.Stopped
							&& this.activity.mStatusText != null
							&& !this.activity.mStatusText.equals(activity.getString(R.string.no_track))) {
						newTrackTitle = "";
					}
				}
				this.activity.setTrackTitle(newTrackTitle);
			}
			
			else if ("com.welrevan.QuranAmharicMP3Translation.broadcast.TRACK_CHANGED".equals(action)) {
				// nothing to update when the track changes
			}
			// Show the error message as the status text
			else if ("com.welrevan.QuranAmharicMP3Translation.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.welrevan.QuranAmharicMP3Translation.extra.ERROR_MESSAGE");
				// A null message leaves the current status text unchanged.
				if (errorMessage != null) {
				    this.activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
