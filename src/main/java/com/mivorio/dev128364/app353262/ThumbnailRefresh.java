/*
 * Main-thread step for a cache hit. It reads the drawable from the cache again by index and passes
 * it to the request's callback, and it skips delivery if the cache returns null.
 */
package com.mivorio.dev128364.app353262;

import android.graphics.drawable.Drawable;

final class ThumbnailRefresh implements Runnable {

    final ThumbnailWorker owner;
    final ThumbnailRequest request;

    ThumbnailRefresh(ThumbnailWorker worker, ThumbnailRequest req) {
        owner = worker;
        request = req;
    }

    @Override
    public final void run() {
        if (request.callback != null) {
            final Drawable d = owner.owner.cache.get(request.index);
            if (d != null) {
                request.callback.onDrawableReady(d);
            }
        }
    }

}
