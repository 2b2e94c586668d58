/*
 * Parcelable creator that restores AudioCacheMap objects from a Parcel and allocates AudioCacheMap
 * arrays of the requested size.
 */
package com.mivorio.dev128364.app353262;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheMapCreator implements Parcelable.Creator {

    @Override
    public final AudioCacheMap createFromParcel(Parcel source) {
        return new AudioCacheMap(source, (byte) 0);
    }

    @Override
    public final AudioCacheMap[] newArray(int size) {
        return new AudioCacheMap[size];
    }
}
