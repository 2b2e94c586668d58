/*
 * Drains the loader's request queue on a background thread while holding its own lock. Each
 * request is served from the cache through ThumbnailRefresh when possible. Otherwise the icon is
 * read from the typed array, cached, and delivered through ThumbnailSuccess. Both are posted to
 * the loader's handler, so the callbacks run on that handler's thread.
 */
package com.mivorio.dev128364.app353262;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class ThumbnailWorker implements Runnable {

    final ThumbnailLoader owner;

    private ThumbnailWorker(ThumbnailLoader tl) {
        owner = tl;
    }

    ThumbnailWorker(ThumbnailLoader tl, byte b) {
        this(tl);
    }

    @Override
    public final void run() {
        synchronized (ThumbnailWorker.this) {

            while (owner.queue.size() > 0) {
                // Takes requests in arrival order.
                final ThumbnailRequest tr = owner.queue.remove(0);
                if (tr != null) {
                    if (owner.cache.contains(tr.index)) {
                        final Drawable bd = owner.cache.get(tr.index);
                        // contains can succeed while get returns null, for example once the
                        // cache's context is gone. In that case the request falls through to a
                        // fresh load.
                        if (bd != null) {
                            owner.handler.post(new ThumbnailRefresh(this, tr));
                            continue;
                        }
                    }
                    final Drawable d;
                    final Context ctx;
                    if (owner.contextRef != null) {
                        ctx = owner.contextRef.get();
                    }
                    else {
                        ctx = null;
                    }
                    TypedArray ta = null;
                    if (owner.iconArrayRef != null) {
                        ta = owner.iconArrayRef.get();
                    }
                    // If the weakly held array has been collected, it is obtained again from the
                    // context's resources. Without a context the request is dropped.
                    if (ta == null) {
                        if (ctx != null) {
                            owner.reloadIcons(ctx.getResources());
                            if (owner.iconArrayRef != null) {
                                ta = owner.iconArrayRef.get();
                            }
                        }
                    }

                    // The index must be non-negative, below 16777215 and within the array. A
                    // request outside that range is dropped without a callback.
                    if (ctx != null && ta != null && tr != null &&
                            (tr.index >= 0 && tr.index < 16777215) && tr.index < ta.length()) {
                        try {
                            d = ta.getDrawable(tr.index);
                            // Only a non-null drawable is cached and delivered. A null drawable,
                            // or a NotFoundException below, leaves the callback uncalled.
                            if (d != null) {
                                owner.cache.put(tr.index, d);
                                owner.handler.post(new ThumbnailSuccess(this, tr, d));
                            }
                        }
                        catch (Resources.NotFoundException nfe) {
                            // Just keep going
                        }
                    }
                }
            }
        }
    }
}
