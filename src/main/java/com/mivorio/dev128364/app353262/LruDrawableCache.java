/*
 * DrawableCache backed by a Picasso LruCache of bitmaps, keyed by the decimal string of the int
 * key. Drawables are stored as bitmaps, and drawables that are not bitmaps are rasterised first.
 * On lookup, each bitmap is wrapped in a fresh BitmapDrawable using the resources of a weakly held
 * context.
 */
package com.mivorio.dev128364.app353262;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruDrawableCache implements DrawableCache {

    private final LruCache lruCache;

    /**
     * Held weakly so the cache does not keep a context alive. Once the context is gone, get
     * returns null even for bitmaps still in the cache.
     */
    private WeakReference<Context> contextRef = null;

    public LruDrawableCache(Context context) {
        lruCache = new LruCache(context);
        contextRef = new WeakReference<Context>(context);
    }

    @Override
    public final Drawable get(int key) {
        final Drawable result;
        Bitmap b = lruCache.get(Integer.toString(key));
        final Resources res;
        if (contextRef != null) {
            final Context c = contextRef.get();
            if (c != null) {
                res = c.getResources();
            }
            else {
                res = null;
            }
        }
        else {
            res = null;
        }
        if (b != null && res != null) {
            // Each hit builds a new drawable around the stored bitmap.
            result = new BitmapDrawable(res, b);
        }
        else {
            result = null;
        }
        return result;
    }

    @Override
    public final void put(int key, Drawable drawable) {
        final Bitmap b;
        if (drawable instanceof BitmapDrawable) {
            b = ((BitmapDrawable)drawable).getBitmap();
        }
        else {
            // A drawable with no intrinsic size reports -1 or 0. Clamping to 1 keeps createBitmap
            // from receiving a zero size, so a drawable of -1 by 20 becomes a bitmap of 1 by 20.
            int w = drawable.getIntrinsicWidth();
            if (w <= 0) {
                w = 1;
            }
            int h = drawable.getIntrinsicHeight();
            if (h <= 0) {
                h = 1;
            }
            b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            final Canvas c = new Canvas(b);
            // The bounds must cover the canvas, or draw paints only part of the bitmap or nothing
            // at all.
            drawable.setBounds(0, 0, c.getWidth(), c.getHeight());
            drawable.draw(c);
        }
        if (b != null) {
            lruCache.set(Integer.toString(key), b);
        }
    }

    @Override
    public final boolean contains(int key) {
        // Checks presence by fetching the bitmap, so, unlike get, it does not need a live context.
        return lruCache.get(Integer.toString(key)) != null;
    }
}
