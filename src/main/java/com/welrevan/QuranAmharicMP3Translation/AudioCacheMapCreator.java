/*
 * Rebuilds an AudioCacheMap from a parcel by handing it to the map's package-private Parcel
 * constructor.
 */
package com.welrevan.QuranAmharicMP3Translation;

import android.os.Parcel;
import android.os.Parcelable;

class AudioCacheMapCreator implements Parcelable.Creator<AudioCacheMap> {
	@Override
	public AudioCacheMap createFromParcel(Parcel in) {
		return new AudioCacheMap(in);
	}

	@Override
	public AudioCacheMap[] newArray(int size) {
		return new AudioCacheMap[size];
	}
}
