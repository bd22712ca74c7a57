/*
 * Applies the PlaylistManager service's broadcasts to the Podcast17862 screen. LOADED and EXPANDED
 * both take the manager's current playlist, force repeat to OFF and the screen's shuffle mode,
 * pass it to the AudioService through syncServicePlaylist and redraw the list. LOADED also saves
 * it, and EXPANDED also stops the refresh spinner. NOT_LOADED falls back to expandPlaylist, whose
 * EXPANDED broadcast then comes back through here. An ERROR with status ERROR_EXPANDING stops the
 * spinner, and other statuses and PLAYLIST_SAVED are ignored.
 */
package com.welrevan.QuranAmharicMP3Translation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17862$PlaylistManagerReceiver extends BroadcastReceiver {

	final Podcast17862 podcast;

	public Podcast17862$PlaylistManagerReceiver(Podcast17862 _podcast) {
		podcast = _podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.welrevan.QuranAmharicMP3Translation.Podcast17862.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// playing is decided before podcast.playlist is replaced: it is true when a service is
			// bound and either holds no playlist or holds the same playlist as the one on screen
			// before the load.
			boolean playing = false;
			if (podcast.audioService != null) {
				boolean playlistOK;
				if (podcast.audioService.getPlaylist() != null) {
					playlistOK = podcast.audioService.getPlaylist()
							.isSamePlaylist(podcast.playlist);
				} else {
					playlistOK = true;
				}
				playing = playlistOK;
			}
			// Repeat goes back to OFF on every load, whatever setRepeatMode stored in preferences.
			RepeatMode newRepeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = podcast.getShuffleMode();
			Playlist newPlaylist = Podcast17862_PlaylistManager.getCurrentPlaylist();
			// A null current playlist leaves the screen, the service and the saved file unchanged.
			if (newPlaylist != null) {
				podcast.playlist = newPlaylist;
				podcast.playlist.setRepeatMode(newRepeatMode);
				podcast.playlist.setShuffleMode(shuffleMode);
				podcast.syncServicePlaylist(podcast.playlist);
				podcast.updatePlaylistView(podcast.getListView());
				podcast.savePlaylist();
				// The playlist is set on the service again after syncServicePlaylist, so the
				// service follows the new copy even when the sync returned early.
				if (playing) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.setPlayerType(2);
				}
				// Rebuilds the options menu so that the visibility of goto-current-track follows
				// the new playlist.
				podcast.invalidateOptionsMenu();
			}
		} else if ("com.welrevan.QuranAmharicMP3Translation.Podcast17862.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			podcast.expandPlaylist();
		} else if ("com.welrevan.QuranAmharicMP3Translation.Podcast17862.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean playing = false;
			if (podcast.audioService != null) {
				boolean playlistOK;
				if (podcast.audioService.getPlaylist() != null) {
					playlistOK = podcast.audioService.getPlaylist()
							.isSamePlaylist(podcast.playlist);
				} else {
					playlistOK = true;
				}
				playing = playlistOK;
			}
			RepeatMode newRepeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = podcast.getShuffleMode();
			Playlist newPlaylist = Podcast17862_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				podcast.playlist = newPlaylist;
				podcast.playlist.setRepeatMode(newRepeatMode);
				podcast.playlist.setShuffleMode(shuffleMode);
				podcast.syncServicePlaylist(podcast.playlist);
				podcast.updatePlaylistView(podcast.getListView());
				if (playing) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.setPlayerType(2);
				}
				podcast.invalidateOptionsMenu();
			}
			// This runs even when no playlist came back, so the spinner started by expandPlaylist
			// stops either way.
			podcast.hideRefreshProgress();
		} else if ("com.welrevan.QuranAmharicMP3Translation.Podcast17862.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String playlistStatusExtraString = intent
					.getStringExtra("com.welrevan.QuranAmharicMP3Translation.PlaylistManager.extra.STATUS");
			if (playlistStatusExtraString != null) {
				// Enum valueOf throws IllegalArgumentException for a name that is not a
				// PlaylistStatus constant.
				PlaylistStatus playlistStatusExtra = PlaylistStatus
						.valueOf(playlistStatusExtraString);
				switch (playlistStatusExtra) {
				case ERROR_EXPANDING:
					podcast.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
