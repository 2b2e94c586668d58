package com.mivorio.dev128364.app353262;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * A simple soft cache for Bitmaps that uses a HashMap and holds SoftReferences holding bitmaps.
 */
public final class SoftImageCache implements ImageCache {
    /**
     * Soft references let the collector reclaim bitmaps under memory pressure. The key stays in
     * the map afterwards, so contains can be true while get returns null.
     */
    private final HashMap<String, SoftReference<Bitmap>> bitmaps;

    public SoftImageCache() {
        bitmaps = new HashMap<String, SoftReference<Bitmap>>();
    }

    @Override
    public final Bitmap get(final String imageName) {
        // For a name that was never put, bitmaps.get returns null and this throws
        // NullPointerException, so callers check contains first.
        return bitmaps.get(imageName).get();
    }

    @Override
    public final void put(final String imageName, final Bitmap bitmap) {
        bitmaps.put(imageName, new SoftReference<Bitmap>(bitmap));
    }

    @Override
    public final boolean contains(final String imageName) {
        return bitmaps.containsKey(imageName);
    }
}
