/*
 * Parcelable creator that rebuilds a CacheItem through its Parcel constructor and allocates arrays
 * of null entries of the requested size.
 */
package com.mivorio.dev128364.app353262;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator implements Parcelable.Creator<CacheItem> {

    @Override
    public final CacheItem createFromParcel(final Parcel in) {
        return new CacheItem(in);
    }

    @Override
    public final CacheItem[] newArray(final int size) {
        return new CacheItem[size];
    }
}
