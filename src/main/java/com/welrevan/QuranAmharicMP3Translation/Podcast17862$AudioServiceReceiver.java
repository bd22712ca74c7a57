/*
 * Copies AudioService broadcasts into the Podcast17862 screen, but only while the service holds
 * this screen's playlist, as isPlaylistPlaying judges; otherwise every broadcast is dropped. A
 * state change redraws the list, a position change moves the seek bar and the time text, and an
 * error message replaces the track title. NOW_PLAYING_TEXT_CHANGED and TRACK_CHANGED are in the
 * activity's filter but match no branch here.
 */
package com.welrevan.QuranAmharicMP3Translation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast17862$AudioServiceReceiver extends BroadcastReceiver {

	final Podcast17862 podcast;

	public Podcast17862$AudioServiceReceiver(Podcast17862 _podcast) {
		podcast = _podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Checked first, so playback of another playlist never moves this screen's seek bar or
		// changes its title.
		if (podcast.isPlaylistPlaying()) {
			if ("com.welrevan.QuranAmharicMP3Translation.broadcast.STATE_CHANGED"
					.equals(action)) {
				String state = intent
						.getStringExtra("com.welrevan.QuranAmharicMP3Translation.extra.STATE");
				int playerType = intent
						.getIntExtra(
								"com.welrevan.QuranAmharicMP3Translation.extra.PLAYER_TYPE",
								0);
				BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.welrevan.QuranAmharicMP3Translation.broadcast.POSITION_CHANGED"
					.equals(action)) {
				// onStop clears progressSeekBar to null, and then the position is dropped and the
				// time text is left as it was.
				if (podcast.progressSeekBar != null) {
					// The position defaults to 0 and goes both to the seek bar and, formatted by
					// TimeFormatter, to the time text.
					int position = intent
							.getIntExtra("com.welrevan.QuranAmharicMP3Translation.extra.SEEK_POSITION",
									0);
					podcast.progressSeekBar.setProgress(position);
					podcast.setCurrentTimeText(TimeFormatter.formatTime(position));
				}
			} else if ("com.welrevan.QuranAmharicMP3Translation.broadcast.ERROR"
					.equals(action)) {
				String errorMessage = intent
						.getStringExtra("com.welrevan.QuranAmharicMP3Translation.extra.ERROR_MESSAGE");
				// A null message leaves the title as it is, while an empty one blanks it through
				// setTrackTitle.
				if (errorMessage != null) {
					// set ui error message until playback can start again
					podcast.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
