package com.welrevan.QuranAmharicMP3Translation;

import android.os.AsyncTask;

/**
 * Loads one result from its first parameter in the background and hands it to the listener, or
 * hands over the exception the load threw. A cancelled task reports nothing.
 */
public abstract class LoadTask<P, R> extends AsyncTask<P, Void, R> {

	private final TaskListener<R> listener;
	private Exception error;

	protected LoadTask(TaskListener<R> listener) {
		this.listener = listener;
	}

	protected abstract R load(P param) throws Exception;

	@Override
	protected R doInBackground(P... params) {
		try {
			return load(params[0]);
		} catch (Exception e) {
			error = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(R result) {
		if (error != null) {
			listener.onTaskError(error);
		} else {
			listener.onTaskResult(result);
		}
	}
}
