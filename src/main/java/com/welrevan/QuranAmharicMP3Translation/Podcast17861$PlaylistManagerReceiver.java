/*
 * Applies the results of Podcast17861_PlaylistManager to the list screen. A loaded or expanded
 * playlist is taken from the manager's static current playlist and given the screen's repeat and
 * shuffle modes. It is then synced with AudioService and shown in the list. A failed load falls
 * back to expanding from resources, and expansion results or errors stop the refresh spinner. The
 * old playlist is compared with the service's before it is replaced, so a service that was playing
 * it is handed the new copy.
 */
package com.welrevan.QuranAmharicMP3Translation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17861$PlaylistManagerReceiver extends BroadcastReceiver {
	final Podcast17861 activity;

	public Podcast17861$PlaylistManagerReceiver(Podcast17861 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context,
			Intent intent) {
		boolean wasPlaying = false;

		String action = intent.getAction();
		if ("com.welrevan.QuranAmharicMP3Translation.Podcast17861.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			if (activity.audioService != null) {
				Playlist servicePlaylist = activity.audioService.getPlaylist();
				// A service with no playlist yet counts as playing this one. The comparison uses
				// the old activity.playlist, so it must run before that field is replaced.
				if (servicePlaylist == null || servicePlaylist.isSamePlaylist(activity.playlist)) {
					wasPlaying = true;
				}
			}
			RepeatMode repeatMode = Podcast17861.getRepeatMode();
			ShuffleMode shuffleMode = activity.getShuffleMode();
			Playlist loadedPlaylist = Podcast17861_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				// updateAudioService carries the service's current track index into the new
				// playlist before the list adapter redraws with it.
				activity.updateAudioService(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				// A loaded playlist is saved back at once. An expanded one is not, because the
				// expand request already asks the manager to save after expanding.
				activity.savePlaylist();
				if (wasPlaying) {
					// wasPlaying is only ever set when audioService was non-null.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(2);
				}
				Podcast17861.autoPlaysOnLoad();
				Podcast17861.hasPlayerControls();
				Podcast17861.keepsServiceRunning();
				activity.invalidateOptionsMenu();
			}
		} else if ("com.welrevan.QuranAmharicMP3Translation.Podcast17861.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Expanding answers with PLAYLIST_EXPANDED or ERROR, and both of these end the spinner
			// that expandPlaylist starts.
			activity.expandPlaylist();
		} else if ("com.welrevan.QuranAmharicMP3Translation.Podcast17861.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if (activity.audioService != null) {
				Playlist servicePlaylist = activity.audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.isSamePlaylist(activity.playlist)) {
					wasPlaying = true;
				}
			}
			RepeatMode repeatMode = Podcast17861.getRepeatMode();
			ShuffleMode shuffleMode = activity.getShuffleMode();
			Playlist loadedPlaylist = Podcast17861_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.updateAudioService(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				if (wasPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(2);
				}
				Podcast17861.keepsServiceRunning();
				activity.invalidateOptionsMenu();
			}
			// Runs even when no playlist came back, so the spinner never stays on after an
			// expansion finishes.
			activity.hideRefreshProgress();
		} else if ("com.welrevan.QuranAmharicMP3Translation.Podcast17861.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.welrevan.QuranAmharicMP3Translation.Podcast17861.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
				// constant.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;

				default:
					break;
				}
			}
		}
	}
}
