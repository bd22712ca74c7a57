package com.welrevan.QuranAmharicMP3Translation;

/**
 * Receives the outcome of a LoadTask on the main thread: its result, or the exception that ended
 * it.
 */
public interface TaskListener<T> {
	void onTaskResult(T result);

	void onTaskError(Exception e);
}
