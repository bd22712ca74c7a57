/*
 * Saved-instance state for SlidingPanel that writes one int, the open flag as 1 or 0, after the
 * base view state.
 */
package com.welrevan.QuranAmharicMP3Translation;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState {
    int openState;

    public static final Parcelable.Creator CREATOR = new SavedStateCreator();
    
    private SlidingPanel$SavedState(Parcel in) {
    	super(in);
    	// The read order must match writeToParcel: base state first, then openState.
    	openState = in.readInt();
    }

    SlidingPanel$SavedState(Parcelable superState) {
    	super(superState);
    }

    // Gives SavedStateCreator access to the private constructor
    SlidingPanel$SavedState(Parcel in, byte unused) {
    	this(in);
    }

    @Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(openState);
	}
}
