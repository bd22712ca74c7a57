/*
 * LinearLayout panel that holds an open flag and a fade animation whose duration comes from a
 * styled attribute. The flag survives state restore through SlidingPanel$SavedState.
 */
package com.welrevan.QuranAmharicMP3Translation;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {
	private int animationDuration = 300; 
	private boolean isOpen = false;
	private Animation animation = null;
	
	/**
	 * Created in the field initializer, so it already exists when the constructor attaches it to
	 * the animation.
	 */
	Animation.AnimationListener animationListener = new PanelAnimationListener(this);

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
        // Index 0 of the SlidingPanel styleable is read as the duration in milliseconds.
        animationDuration = a.getInt(0, 300); // 300 is the default animation duration
        a.recycle();

        animation = AnimationUtils.loadAnimation(context, R.anim.fade);
        animation.setDuration(animationDuration);
        animation.setAnimationListener(animationListener);
    }

    void setOpen(boolean open) {
        isOpen = open;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SlidingPanel$SavedState state = new SlidingPanel$SavedState(super.onSaveInstanceState());
        // Stored as 1 or 0 because the parcel holds an int.
        state.openState = isOpen ? 1 : 0;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast expects the object built in onSaveInstanceState; super gets only the wrapped
        // base state.
        SlidingPanel$SavedState savedState = (SlidingPanel$SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        isOpen = savedState.openState == 1;
    }

}
