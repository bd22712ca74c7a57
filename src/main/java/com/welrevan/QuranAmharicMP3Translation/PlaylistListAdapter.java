package com.welrevan.QuranAmharicMP3Translation;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;

/**
 * Rows of a podcast list: the episode's title and date, and, while a cache source is set, its cache
 * status and the saved play position. The row layout holds row_title, row_date, row_status and
 * row_progress.
 */
public class PlaylistListAdapter extends PlaylistAdapter {

	private final Context context;
	private final int rowLayoutId;
	private PlaylistListener cache;

	public PlaylistListAdapter(Context context, Playlist playlist, PlaylistListener cache, int rowLayoutId) {
		super(context, playlist);
		this.context = context;
		this.rowLayoutId = rowLayoutId;
		this.cache = cache;
	}

	/**
	 * The source of each row's cache status and position; null leaves those out.
	 */
	public void setCacheService(PlaylistListener cache) {
		this.cache = cache;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : inflater.inflate(rowLayoutId, parent, false);
		AudioItem item = (AudioItem) getItem(position);
		TextView titleView = (TextView) row.findViewById(R.id.row_title);
		TextView dateView = (TextView) row.findViewById(R.id.row_date);
		TextView statusView = (TextView) row.findViewById(R.id.row_status);
		TextView progressView = (TextView) row.findViewById(R.id.row_progress);

		titleView.setText(item != null ? item.getTitle() : "");
		setText(dateView, item != null ? formatDate(item.getYear()) : "");

		String status = "";
		String progress = "";
		if (item != null && cache != null) {
			CacheStatus cacheStatus = cache.getStatus(item.getUri());
			if (cacheStatus != CacheStatus.NONE) {
				status = cacheStatus.toText(context);
			}
			int savedPosition = cache.getProgress(item.getUri());
			if (savedPosition > 0) {
				progress = TimeFormatter.formatTime(savedPosition);
			}
		}
		setText(statusView, status);
		setText(progressView, progress);
		return row;
	}

	/**
	 * A parseable date is shown abbreviated, any other as it is.
	 */
	private String formatDate(String date) {
		if (date == null || date.length() == 0) {
			return "";
		}
		Date parsed = DateParser.parse(date);
		if (parsed == null) {
			return date;
		}
		return DateUtils.formatDateTime(context, parsed.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	}

	private static void setText(TextView view, String text) {
		view.setText(text);
		view.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
	}
}
