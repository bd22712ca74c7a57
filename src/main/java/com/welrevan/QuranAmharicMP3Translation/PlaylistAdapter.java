/*
 * Gives a list view one two-line row per track of the Playlist it holds, reading that playlist on
 * every call instead of keeping a copy. updatePlaylist swaps the playlist and redraws the list; a
 * null playlist gives zero rows.
 */
package com.welrevan.QuranAmharicMP3Translation;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of the radio list: each stream's title and description. The playlist's current item is shown
 * in bold while the playlist is playing.
 */
public class PlaylistAdapter extends BaseAdapter {

	final LayoutInflater inflater;
	Playlist playlist;

	public PlaylistAdapter(Context context, Playlist playlist) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
	}

	public void updatePlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return playlist != null ? playlist.getSize() : 0;
	}

	@Override
	public Object getItem(int position) {
		return playlist != null ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids follow position, not track.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		AudioItem item = (AudioItem) getItem(position);
		TextView titleView = (TextView) row.findViewById(android.R.id.text1);
		TextView descriptionView = (TextView) row.findViewById(android.R.id.text2);
		titleView.setText(item != null ? item.getTitle() : "");
		descriptionView.setText(item != null ? item.getDescription() : "");
		boolean playing = playlist.isCurrentIndex(position) && playlist.getPlayerState() == PlayerState.Playing;
		// The typeface is set on every call, not only on the current row, because a recycled row
		// may still be bold from an earlier track.
		titleView.setTypeface(playing ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		return row;
	}
}
