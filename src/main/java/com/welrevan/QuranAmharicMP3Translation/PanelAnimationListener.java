package com.welrevan.QuranAmharicMP3Translation;

import android.view.View;
import android.view.animation.Animation;

/**
 * Follows the panel's fade-in: the panel shows when it starts and counts as open once it ends.
 */
public class PanelAnimationListener implements Animation.AnimationListener {

	private final SlidingPanel panel;

	public PanelAnimationListener(SlidingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		panel.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		panel.setOpen(true);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
