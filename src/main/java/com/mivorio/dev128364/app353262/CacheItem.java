/*
 * Holds one playback-cache record and passes it between components as a Parcelable; instances come
 * from CacheItemBuilder or from a Parcel through CREATOR. The builder constructor replaces a null
 * status with NONE and a null path with an empty string, so writeToParcel always has a status name
 * to write.
 */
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
        // -1 marks the shared empty entry as having no saved position.
        b.position = -1;
        EMPTY = b.build();
    }

    final int position;
    final CacheStatus status;
    final boolean downloaded;
    final String path;

    CacheItem(CacheItemBuilder b) {
        position = b.position;
        status = b.status != null ? b.status : CacheStatus.NONE;
        downloaded = b.downloaded;
        path = b.path != null ? b.path : "";
    }

    /**
     * Fields are read in the same order writeToParcel writes them, so changing one side without
     * the other misreads every later field. valueOf throws on a name that is not a CacheStatus
     * constant.
     */
    CacheItem(Parcel in) {
        position = in.readInt();
        status = CacheStatus.valueOf(in.readString());
        downloaded = in.readInt() != 0;
        path = in.readString();
    }

    static CacheItem empty() {
        return EMPTY;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public CacheStatus getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeString(status.name());
        dest.writeInt(downloaded ? 1 : 0);
        dest.writeString(path);
    }
}
