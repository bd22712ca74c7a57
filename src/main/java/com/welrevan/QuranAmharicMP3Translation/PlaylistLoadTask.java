package com.welrevan.QuranAmharicMP3Translation;

/**
 * The type of Radio160319's mPlaylistLoadTask field, which nothing sets or reads; the playlist is
 * loaded by Radio160319_PlaylistManager.
 */
public abstract class PlaylistLoadTask {
}
