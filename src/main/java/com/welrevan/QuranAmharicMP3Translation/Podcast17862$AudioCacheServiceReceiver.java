/*
 * Passes audio-cache broadcasts to the Podcast17862 screen that created this receiver, and reads
 * and changes that activity's playlist, adapter and AudioService fields directly. A status change
 * only redraws the list. A finished or already cached download whose FROM_URI is in the current
 * playlist starts that track, but only when AUTOPLAY is set. Deleting a file from this playlist
 * shows a toast, loading the cache file Podcast17862_cache.dat starts the track-info loader, and
 * an error with a non-empty message is shown as a toast. CANCELLED is also in the activity's
 * filter but matches no branch here.
 */
package com.welrevan.QuranAmharicMP3Translation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast17862$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * Set once by the constructor; onStart creates a new receiver around the activity and onStop
	 * unregisters it, so it only handles broadcasts while the activity is started.
	 */
	final Podcast17862 podcast;

	public Podcast17862$AudioCacheServiceReceiver(Podcast17862 _podcast) {
		podcast = _podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.STATUS_CHANGE"
				.equals(action)) {
			// The cast expects the list adapter to be a BaseAdapter, and notifyDataSetChanged
			// redraws the rows so they show the new cache status.
			BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.DOWNLOADED"
				.equals(action)
				|| "com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.ALREADY_IN_CACHE"
						.equals(action)) {
			String fromUri = intent
					.getStringExtra("com.welrevan.QuranAmharicMP3Translation.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				// -1 stands both for "no playlist yet" and "URI not in this playlist", so
				// downloads of files outside the shown list are ignored.
				int playlistIndex = podcast.playlist != null ? podcast.playlist
						.indexOfUri(fromUri) : -1;
				if (playlistIndex != -1) {
					boolean autoPlay = intent
							.getBooleanExtra(
									"com.welrevan.QuranAmharicMP3Translation.extra.AUTOPLAY",
									false);
					// Download-and-play builds its download intent with AUTOPLAY true and plain
					// Download sets it false, so only the first one reaches this block through
					// that intent.
					if (autoPlay) {
						// A bound service gets the playlist, player type 2 and auto-advance
						// directly; when none is bound, the PLAY intent below starts the service
						// and bindAudioService connects it afterwards.
						if (podcast.audioService != null) {
							podcast.audioService
									.setPlaylist(podcast.playlist);
							podcast.audioService
									.setPlayerType(2);
							podcast.audioService.setAutoAdvance(true);
						}
						// The intent carries the index found above, so a URI at playlist position
						// 4 plays track 4, with the same player type 2 that is set on the bound
						// service.
						Intent svcIntent = new Intent(
								"com.welrevan.QuranAmharicMP3Translation.audio.action.PLAY",
								null, podcast,
								AudioService.class);
						svcIntent
								.putExtra(
										"com.welrevan.QuranAmharicMP3Translation.extra.TRACK_INDEX",
										playlistIndex);
						svcIntent
								.putExtra(
										"com.welrevan.QuranAmharicMP3Translation.extra.PLAYER_TYPE",
										2);
						podcast.startService(svcIntent);
						// Does nothing when a bind is already done or pending.
						podcast.bindAudioService();
					}
				}
			}
		} else if ("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.DELETED"
				.equals(action)) {
			String fromUri = intent
					.getStringExtra("com.welrevan.QuranAmharicMP3Translation.extra.FROM_URI");
			// The toast only appears when the deleted file belongs to the playlist on screen.
			if (fromUri != null && fromUri.length() > 0
					&& podcast.playlist != null
					&& podcast.playlist.indexOfUri(fromUri) != -1) {
				Toast.makeText(podcast,
						R.string.downloaded_file_deleted,
						Toast.LENGTH_LONG).show();
			}
		} else if ("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.LOADED"
				.equals(action)) {
			String filename = intent
					.getStringExtra("com.welrevan.QuranAmharicMP3Translation.extra.FILENAME");
			// LOADED broadcasts for other cache files are ignored; only this screen's cache file
			// starts the loader and the redraw.
			if (filename != null
					&& filename.equals("Podcast17862_cache.dat")) {
				podcast.startTrackInfoLoader();
				BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else if ("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.ERROR"
				.equals(action)) {
			String errorMessage = intent
					.getStringExtra("com.welrevan.QuranAmharicMP3Translation.extra.ERROR_MESSAGE");
			// A missing or empty message shows nothing.
			if (errorMessage != null && errorMessage.length() > 0) {
				Toast.makeText(podcast, errorMessage,
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
