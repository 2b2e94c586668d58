package com.mivorio.dev128364.app353262;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Immutable cache entry: saved position (ms), status, downloaded flag and local file path.
 */
public final class CacheItem implements Parcelable {

    public static final Parcelable.Creator<CacheItem> CREATOR = new CacheItemCreator();

    private static final CacheItem EMPTY;

    static {
        CacheItemBuilder b = new CacheItemBuilder();
        b.index = -1;
        EMPTY = b.build();
    }

    final int index;
    final CacheStatus entry;
    final boolean complete;
    final String path;

    CacheItem(CacheItemBuilder b) {
        index = b.index;
        entry = b.entry != null ? b.entry : CacheStatus.NONE;
        complete = b.complete;
        path = b.path != null ? b.path : "";
    }

    CacheItem(Parcel in) {
        index = in.readInt();
        entry = CacheStatus.valueOf(in.readString());
        complete = in.readInt() != 0;
        path = in.readString();
    }

    static CacheItem empty() {
        return EMPTY;
    }

    public boolean isDownloaded() {
        return complete;
    }

    public CacheStatus getStatus() {
        return entry;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(entry.name());
        dest.writeInt(complete ? 1 : 0);
        dest.writeString(path);
    }
}
