/*
 * Turns playlist-manager broadcasts into updates of the owning Radio160319 activity. On
 * PLAYLIST_LOADED and PLAYLIST_EXPANDED it takes the manager's static current playlist, applies
 * the default repeat mode and the activity's shuffle mode, and syncs it with the bound
 * AudioService. It then rebinds the list and, when the service held this playlist or none, gives
 * the playlist to the service too. The loaded branch also saves it and refreshes the now-playing
 * display, the expanded branch hides the refresh spinner, a failed load starts an expansion, and
 * an expansion error hides the spinner.
 */
package com.welrevan.QuranAmharicMP3Translation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio160319$PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * Activity whose mAudioService and mPlaylist the handlers read, and whose mPlaylist they
	 * replace.
	 */
	final Radio160319 activity;

	public Radio160319$PlaylistManagerReceiver(Radio160319 activity) {
		this.activity = activity;
	}

	/**
	 * Responds to PlaylistManager intent broadcasts when a playlist is loaded, saved, or expanded.
	 * @param context the Context in which the receiver is running
	 * @param intent the intent being received
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Starts true and is cleared when no service is bound or the service holds some other
		// playlist; it stays true only with a non-null mAudioService, which is what lets the
		// setPlaylist calls below go without a null check.
		boolean playingSamePlaylist = true;
		String action = intent.getAction();
		// The comparison uses the activity's previous mPlaylist, because the new one is only
		// assigned after it.
		if ("com.welrevan.QuranAmharicMP3Translation.Radio160319.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// only hand the new playlist to the service if it plays this playlist or none
			if (this.activity.mAudioService == null || this.activity.mAudioService.getPlaylist() != null
					&& !this.activity.mAudioService.getPlaylist().isSamePlaylist(this.activity.mPlaylist)) {
				playingSamePlaylist = false;
			}
			RepeatMode repeatMode = Radio160319.getDefaultRepeatMode();
			ShuffleMode shuffleMode = this.activity.getPlaylistMode();
			// The playlist is read from the manager's static slot, not from the intent; when that
			// slot is null the broadcast changes nothing.
			Playlist playlist = Radio160319_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				this.activity.mPlaylist = playlist;
				this.activity.mPlaylist.setRepeatMode(repeatMode);
				this.activity.mPlaylist.setShuffleMode(shuffleMode);
				// Syncing first copies the service's current index and player state into the new
				// playlist when both describe the same list, so the adapter that
				// restoreListPosition rebinds marks the right track.
				this.activity.syncPlaylistWithService(this.activity.mPlaylist);
				this.activity.restoreListPosition(this.activity.getListView());
				// Only the loaded branch writes the playlist back through the manager's SAVE
				// action.
				this.activity.savePlaylist();
				if (playingSamePlaylist) {
					this.activity.mAudioService.setPlaylist(this.activity.mPlaylist);
					this.activity.mAudioService.setPlayerType(Radio160319.PLAYER_TYPE_RADIO);
				}
				Radio160319.isDownloadEnabled();
				Radio160319.isRadioPlayer();
				// refreshNowPlaying returns at once unless the service holds this playlist.
				this.activity.refreshNowPlaying();
				// a paused playlist keeps the progress ticker stopped
				if (this.activity.mAudioService != null 
					&& this.activity.isPlaylistPlaying() 
					&& this.activity.mAudioService.getPlayerState() == PlayerState.Paused) {
				    this.activity.stopProgressTicker();
				}
				Radio160319.isCacheEnabled();
			}
		}
		else if ("com.welrevan.QuranAmharicMP3Translation.Radio160319.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// expandPlaylist asks the manager to build the playlist from the resource arrays
			// through its EXPAND action and shows the refresh spinner.
			this.activity.expandPlaylist();
		}
		else if ("com.welrevan.QuranAmharicMP3Translation.Radio160319.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			if (this.activity.mAudioService == null || this.activity.mAudioService.getPlaylist() != null
					&& !this.activity.mAudioService.getPlaylist().isSamePlaylist(this.activity.mPlaylist)) {
				playingSamePlaylist = false;
			}
			// Same steps as the loaded branch, without saving, refreshing the now-playing display
			// or touching the progress ticker.
			RepeatMode repeatMode = Radio160319.getDefaultRepeatMode();
			ShuffleMode shuffleMode = this.activity.getPlaylistMode();
			Playlist playlist = Radio160319_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				this.activity.mPlaylist = playlist;
				this.activity.mPlaylist.setRepeatMode(repeatMode);
				this.activity.mPlaylist.setShuffleMode(shuffleMode);
				this.activity.syncPlaylistWithService(this.activity.mPlaylist);
				this.activity.restoreListPosition(this.activity.getListView());
				if (playingSamePlaylist) {
					this.activity.mAudioService.setPlaylist(this.activity.mPlaylist);
					this.activity.mAudioService.setPlayerType(Radio160319.PLAYER_TYPE_RADIO);
				}
				Radio160319.isCacheEnabled();
			}
			// Runs even when no playlist arrived, so the spinner started by expandPlaylist does
			// not stay up.
			this.activity.hideRefreshProgress();
		}
		else if ("com.welrevan.QuranAmharicMP3Translation.Radio160319.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// nothing to do once the playlist is saved
		}
		else if ("com.welrevan.QuranAmharicMP3Translation.Radio160319.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String statusValue = intent.getStringExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.STATUS");
			if (statusValue != null) {
				// valueOf throws IllegalArgumentException for a string that names no
				// PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
				switch (status) {
					// Only an expansion error is handled, since it ends the refresh that showed
					// the spinner; other statuses leave the screen as it is.
					case ERROR_EXPANDING:
						this.activity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
