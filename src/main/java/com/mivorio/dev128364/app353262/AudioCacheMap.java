/*
 * Keeps one immutable CacheItem per URI in a HashMap guarded by the map's own monitor; every
 * change builds a replacement item through edit and puts it back. Unknown keys read as defaults,
 * never null: an empty path, position -1, status NONE, not downloaded. A status change can notify
 * one CacheListener, which is called outside the lock. The map moves between components as a
 * Parcelable, and AudioCacheSaver writes it to disk by reading items directly under the same lock.
 */
package com.mivorio.dev128364.app353262;

import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The cache itself: one CacheItem per audio URI. Setters create a missing entry. Synchronized,
 * because the reconcile tasks use it off the main thread.
 */
public final class AudioCacheMap implements AudioCacheStore, Parcelable {

    public static final Parcelable.Creator CREATOR = new CacheMapCreator();

    static final AudioCacheMap EMPTY_CACHE = new AudioCacheMap();

    /**
     * Download directory, set by AudioCacheService.onCreate (the map has no Context).
     */
    static volatile String cacheDir = "";

    /**
     * Entries are replaced whole: each setter builds a new CacheItem from the old one and never
     * changes one in place.
     */
    final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
    private CacheListener listener;

    public AudioCacheMap() {
    }

    private AudioCacheMap(Parcel in) {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            items.put(in.readString(), new CacheItem(in));
        }
    }

    /**
     * The extra byte only sets this signature apart, so package code can reach the private Parcel
     * constructor.
     */
    AudioCacheMap(Parcel in, byte marker) {
        this(in);
    }

    /**
     * The builder is seeded from the stored item or from CacheItem.empty(); nothing is stored
     * until the caller puts build() back.
     */
    private CacheItemBuilder edit(String key) {
        CacheItem item = items.get(key);
        return new CacheItemBuilder(item != null ? item : CacheItem.empty());
    }

    @Override
    public synchronized boolean hasEntry(String key) {
        return items.containsKey(key);
    }

    @Override
    public String getCacheDirPath() {
        return cacheDir;
    }

    /**
     * The file a download of this URI goes to: a hash of the URI plus its guessed file name.
     */
    @Override
    public String getKey(String key) {
        String name = Integer.toHexString(key.hashCode()) + "_" + URLUtil.guessFileName(key, null, null);
        return new File(getCacheDirPath(), name).getAbsolutePath();
    }

    @Override
    public synchronized String getString(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.path : "";
    }

    @Override
    public String getPath(String key) {
        String path = getString(key);
        // A stored path wins; a missing or empty one gives the derived file, so a URI maps to the
        // same file until a path is set.
        return path.length() > 0 ? path : getKey(key);
    }

    @Override
    public synchronized boolean isLocked(String key) {
        CacheItem item = items.get(key);
        return item != null && item.downloaded;
    }

    @Override
    public synchronized int getInt(String key) {
        CacheItem item = items.get(key);
        // -1 marks an unknown URI, which a stored position 0 never does.
        return item != null ? item.position : -1;
    }

    @Override
    public synchronized CacheStatus getState(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.status : CacheStatus.NONE;
    }

    @Override
    public synchronized CacheItem getCacheItem(String key) {
        CacheItem item = items.get(key);
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public synchronized void addListener(CacheListener listener) {
        // Only one listener is kept; a second call replaces the first.
        this.listener = listener;
    }

    @Override
    public synchronized void setInt(String key, int value) {
        CacheItemBuilder b = edit(key);
        b.position = value;
        items.put(key, b.build());
    }

    @Override
    public void setState(String key, CacheStatus state) {
        // Keeps the stored position, so for an unknown URI the new entry gets position -1.
        setStateWithValue(key, getInt(key), state);
    }

    @Override
    public void setStateWithValue(String key, int value, CacheStatus state) {
        CacheListener l;
        synchronized (this) {
            CacheItemBuilder b = edit(key);
            CacheStatus old = b.status;
            b.position = value;
            b.status = state;
            items.put(key, b.build());
            // The listener is read under the lock but called after release, and only on a real
            // change: PAUSED to PLAYING notifies, while setting PLAYING twice notifies once.
            l = old != state ? listener : null;
        }
        if (l != null) {
            l.onStatusChanged(key, state);
        }
    }

    @Override
    public synchronized void setString(String key, String value) {
        CacheItemBuilder b = edit(key);
        b.path = value;
        items.put(key, b.build());
    }

    @Override
    public synchronized void setBoolean(String key, boolean value) {
        CacheItemBuilder b = edit(key);
        b.downloaded = value;
        items.put(key, b.build());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel dest, int flags) {
        // The layout is the count, then key and item per entry, the same order the private Parcel
        // constructor reads back.
        dest.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            dest.writeString(e.getKey());
            e.getValue().writeToParcel(dest, flags);
        }
    }
}
