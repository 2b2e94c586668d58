/*
 * Parcelable creator that rebuilds SlidingPanel$SavedState from a Parcel through its two-argument
 * constructor and allocates typed arrays of it.
 */
package com.mivorio.dev128364.app353262;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator<SlidingPanel$SavedState> {
	@Override
	public final SlidingPanel$SavedState createFromParcel(Parcel in) {
		return new SlidingPanel$SavedState(in, (byte) 0);
	}

	@Override
	public final SlidingPanel$SavedState[] newArray(int size) {
		return new SlidingPanel$SavedState[size];
	}
}
