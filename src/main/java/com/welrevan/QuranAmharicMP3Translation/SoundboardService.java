/*
 * AudioService subclass for short sounds. It maps soundboard intent actions onto the base class's
 * play, pause, skip, stop, rewind and URL handlers, and leaves every track and playback callback
 * empty. Already-playing audio restarts from zero when a new PLAY request arrives.
 */
package com.welrevan.QuranAmharicMP3Translation;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

    @Override
	final int getMode() {
		return 1;
	}

	@Override
	final int getServiceType() {
		return 2;
	}

	/**
	 * Empty, so track changes, progress and playback transitions are not reported anywhere.
	 */
	@Override
	protected final void onTrackChanged(String nowPlayingText) {
	}

	@Override
	protected final void onTrackProgress(String track, long position) {
	}

	@Override
	protected final void onPlaybackStart() {
	}

	@Override
	protected final void onPlaybackStop() {
	}

	@Override
	protected final void onPlaybackPause() {
	}

	@Override
	protected final void onPlaybackResume() {
	}
	
	@Override
	final void requestAudioFocus() {
		// Asks for focus only when not already focused; if the helper is null or the request is
		// refused, audioFocus keeps its old value.
		if(audioFocus != AudioFocus.Focused && audioFocusHelper != null && audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
			audioFocus = AudioFocus.Focused;
		}    	
    }

	@Override
	public final String getPlayAction() {
		return "com.welrevan.QuranAmharicMP3Translation.soundboard.action.PLAY";
	}

	@Override
	public final String getPauseAction() {
		return "com.welrevan.QuranAmharicMP3Translation.soundboard.action.PAUSE";
	}

	@Override
	public final String getStopAction() {
		return "com.welrevan.QuranAmharicMP3Translation.soundboard.action.STOP";
	}

	@Override
	public final String getSkipAction() {
		return "com.welrevan.QuranAmharicMP3Translation.soundboard.action.SKIP";
	}

	@Override
	public final String getRewindAction() {
		return "com.welrevan.QuranAmharicMP3Translation.soundboard.action.REWIND";
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The state becomes Playing and the notification is updated before the player starts.
		setPlayerState(PlayerState.Playing);
		String trackName = getNowPlayingText();
		// Builds text such as the track name followed by the localized playing label in
		// parentheses.
		String notificationText = trackName + " (" + getString(R.string.audio_notification_playing) + ")";
		updateNotification(notificationText);
		startPlayer();
	}

	@Override
	public IBinder onBind(Intent intent) {
        // Each bind gets a new binder wrapping this service.
        return new AudioCacheBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    if (intent != null) {
            final String action = intent.getAction();
            if("com.welrevan.QuranAmharicMP3Translation.soundboard.action.PLAY".equals(action)) {
            	playFromIntent(intent);
            }
	        else if("com.welrevan.QuranAmharicMP3Translation.soundboard.action.PAUSE".equals(action)) {
	        	pause(true);
	        }
	        else if("com.welrevan.QuranAmharicMP3Translation.soundboard.action.SKIP".equals(action)) {
	        	skip();
	        }
	        else if("com.welrevan.QuranAmharicMP3Translation.soundboard.action.STOP".equals(action)) {
	        	stop();
	        }
	        else if("com.welrevan.QuranAmharicMP3Translation.soundboard.action.REWIND".equals(action)) {
	        	rewind();
	        }
	        else if("com.welrevan.QuranAmharicMP3Translation.soundboard.action.URL".equals(action)) {
	        	playFromUrl(intent);
	        }
	        else if("com.welrevan.QuranAmharicMP3Translation.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
	        	pauseIfPlaying();
	        }
	        else if("com.welrevan.QuranAmharicMP3Translation.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
	        	playIfPaused(intent);
	        }	        
	    }
    	// START_NOT_STICKY means the system does not restart the service after killing it; an
    	// unrecognised action does nothing.
    	return START_NOT_STICKY;
	}
	
	@Override
	final void playFromIntent(Intent intent) {
		// Seeking to 0 happens before the base class handles the intent, and only when the player
		// reports that it can seek.
		if(playerState == PlayerState.Playing && player != null && player.canPerform(MediaPlayerAction.SEEK_TO)) {	
			// Restart from the beginning when already playing
			player.seekTo(0);	
		}
		super.playFromIntent(intent);
	}
}
