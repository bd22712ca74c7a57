/*
 * Turns AudioCacheService broadcasts into updates on the Podcast17861 list screen that created it.
 * Status changes, and a load of this podcast's cache file, redraw the list. A finished or already
 * cached download whose URI is in the current playlist can start playback through AudioService.
 * Deletions and errors become toasts. The receiver reads and writes the activity's playlist,
 * audioService and list adapter, so it acts correctly only while the activity has it registered,
 * between onStart and onStop.
 */
package com.welrevan.QuranAmharicMP3Translation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast17861$AudioCacheServiceReceiver extends BroadcastReceiver {
	final Podcast17861 activity;

	public Podcast17861$AudioCacheServiceReceiver(Podcast17861 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context,
			Intent intent) {
		Podcast17861.keepsServiceRunning();
		String action = intent.getAction();
		if ("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// The adapter stays null until updateListAdapter first runs, so no redraw happens
			// before a playlist is shown.
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String fromUri = intent.getStringExtra("com.welrevan.QuranAmharicMP3Translation.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				// -1 also covers a missing playlist, so downloads that belong to other screens
				// never start playback here.
				int trackIndex = -1;
				if (activity.playlist != null) {
					trackIndex = activity.playlist.indexOfUri(fromUri);
				}
				if (trackIndex != -1) {
					// The list screen sets this extra to true for its download-and-play entry and
					// to false for a plain download, when it sends the download intent itself.
					if (intent.getBooleanExtra("com.welrevan.QuranAmharicMP3Translation.extra.AUTOPLAY", false)) {
						if (activity.audioService != null) {
							// The playlist is handed over first so that the track index in the
							// play intent refers to this screen's playlist. Player type 2 is the
							// value every call in the list screen uses.
							activity.audioService.setPlaylist(activity.playlist);
							activity.audioService.setPlayerType(2);
							activity.audioService.setAutoAdvance(Podcast17861.keepsServiceRunning());
						}
						Intent playIntent = new Intent("com.welrevan.QuranAmharicMP3Translation.audio.action.PLAY", null, activity, AudioService.class);
						playIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.TRACK_INDEX", trackIndex);
						playIntent.putExtra("com.welrevan.QuranAmharicMP3Translation.extra.PLAYER_TYPE", 2);
						// The play intent is sent even when the service is not bound.
						// bindAudioService then binds only once, because it does nothing while a
						// bind is done or pending.
						activity.startService(playIntent);
						activity.bindAudioService();
					}
				}
			}
		} else if ("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.welrevan.QuranAmharicMP3Translation.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (activity.playlist != null && activity.playlist.indexOfUri(fromUri) != -1) {
					Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.welrevan.QuranAmharicMP3Translation.extra.FILENAME");
			// Only this podcast's cache file triggers a reload; loads of other files are ignored.
			if (filename != null && filename.equals("Podcast17861_cache.dat")) {
				activity.startCacheLoad();

				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else if ("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.CANCELLED".equals(action)) {
			// Nothing to do.
		} else if ("com.welrevan.QuranAmharicMP3Translation.AudioCache.broadcast.ERROR".equals(action)) {
			String message = intent.getStringExtra("com.welrevan.QuranAmharicMP3Translation.extra.ERROR_MESSAGE");
			// A missing or empty message shows no toast.
			if (message != null && message.length() > 0) {
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			}
		}
	}
}
