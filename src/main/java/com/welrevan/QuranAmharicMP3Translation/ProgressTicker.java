package com.welrevan.QuranAmharicMP3Translation;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs its tick on the main thread once a second, from start (the first tick at once) until stop.
 */
public class ProgressTicker implements Runnable {

	private static final long INTERVAL_MS = 1000;

	private final Runnable tick;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ProgressTicker(Runnable tick) {
		this.tick = tick;
	}

	public void start() {
		handler.removeCallbacks(this);
		handler.post(this);
	}

	public void stop() {
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		tick.run();
		handler.postDelayed(this, INTERVAL_MS);
	}
}
