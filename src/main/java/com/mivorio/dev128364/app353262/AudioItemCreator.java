/*
 * Parcelable creator that rebuilds AudioItem objects from a Parcel and allocates typed AudioItem
 * arrays.
 */
package com.mivorio.dev128364.app353262;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator {

    @Override
    public final AudioItem createFromParcel(Parcel source) {
        return new AudioItem(source, (byte) 0);
    }

    @Override
    public final AudioItem[] newArray(int size) {
        return new AudioItem[size];
    }
}
