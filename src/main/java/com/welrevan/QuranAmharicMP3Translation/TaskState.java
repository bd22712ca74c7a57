package com.welrevan.QuranAmharicMP3Translation;

/**
 * State of a PlaylistFile or PlaylistExpander task. CANCELLED may be set from another thread
 * while the task runs.
 */
public enum TaskState {
	PENDING,
	RUNNING,
	FINISHED,
	FAILED,
	CANCELLED
}
