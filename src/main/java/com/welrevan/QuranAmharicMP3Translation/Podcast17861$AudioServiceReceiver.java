/*
 * Reflects AudioService broadcasts on the list screen, but only while the service holds this
 * screen's playlist. State changes redraw the rows, position updates move the seek bar and the
 * elapsed time text, and errors appear in the track title line.
 */
package com.welrevan.QuranAmharicMP3Translation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast17861$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast17861 activity;

	public Podcast17861$AudioServiceReceiver(Podcast17861 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context,
			Intent intent) {
		String action = intent.getAction();

		// isPlayingThisPlaylist is false when either side is null, so broadcasts about another
		// playlist leave this screen untouched.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.welrevan.QuranAmharicMP3Translation.broadcast.STATE_CHANGED".equals(action)) {
				String stateValue = intent.getStringExtra("com.welrevan.QuranAmharicMP3Translation.extra.STATE");
				int playerType = intent.getIntExtra("com.welrevan.QuranAmharicMP3Translation.extra.PLAYER_TYPE", 0);
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.welrevan.QuranAmharicMP3Translation.broadcast.POSITION_CHANGED".equals(action)) {
				// onStop sets seekBar to null, so position updates are dropped while no seek bar
				// is attached.
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.welrevan.QuranAmharicMP3Translation.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTimeText(TimeFormatter.formatTime(seekPosition));
				} else {
					Podcast17861.hasPlayerControls();
				}
			} else if ("com.welrevan.QuranAmharicMP3Translation.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Podcast17861.showsNowPlayingText();
			} else if ("com.welrevan.QuranAmharicMP3Translation.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.welrevan.QuranAmharicMP3Translation.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.welrevan.QuranAmharicMP3Translation.extra.ERROR_MESSAGE");
				if (message != null) {
					// showStatusText also keeps the message, so onSaveInstanceState can restore it
					// after recreation.
					activity.showStatusText(message);
				}
			}
		}
	}
}
