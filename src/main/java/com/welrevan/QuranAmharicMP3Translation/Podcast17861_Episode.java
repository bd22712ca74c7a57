package com.welrevan.QuranAmharicMP3Translation;

/**
 * Screen for one episode of the current Podcast17861 playlist: the Podcast17862_Episode screen
 * reading this podcast's playlist, cache file, background image and title. Podcast17861 starts it
 * with the episode's index in TRACK_INDEX after handing the playlist to
 * Podcast17861_PlaylistManager.
 */
public class Podcast17861_Episode extends Podcast17862_Episode {
	@Override
	Playlist getPodcastPlaylist() {
		return Podcast17861_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	String getCacheFileName() {
		return "Podcast17861_cache.dat";
	}

	@Override
	int getBackgroundImageId() {
		return R.drawable.podcast17861_background_image;
	}

	@Override
	String getTitleClassName() {
		return "com.welrevan.QuranAmharicMP3Translation.Podcast17861";
	}
}
