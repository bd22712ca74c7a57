/*
 * Parcelable creator that rebuilds a SlidingPanel$SavedState from a parcel and allocates arrays of
 * it during unparcelling.
 */
package com.welrevan.QuranAmharicMP3Translation;

import android.os.Parcel;
import android.os.Parcelable;

public class SavedStateCreator implements Parcelable.Creator<SlidingPanel$SavedState> {

	@Override
	public SlidingPanel$SavedState createFromParcel(Parcel in) {
		return new SlidingPanel$SavedState(in, (byte) 0);
	}

	@Override
	public SlidingPanel$SavedState[] newArray(int size) {
		return new SlidingPanel$SavedState[size];
	}
}
