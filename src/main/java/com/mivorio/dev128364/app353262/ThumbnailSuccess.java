/*
 * Main-thread step for a fresh load. It passes the drawable just read from the typed array to the
 * request's callback, if one was set.
 */
package com.mivorio.dev128364.app353262;

import android.graphics.drawable.Drawable;

final class ThumbnailSuccess implements Runnable {

    final ThumbnailWorker owner;
    final ThumbnailRequest request;
    final Drawable drawable;

    ThumbnailSuccess(ThumbnailWorker worker, ThumbnailRequest req, Drawable d) {
        owner = worker;
        request = req;
        drawable = d;
    }

    @Override
    public final void run() {
        if (request.callback != null) {
            request.callback.onDrawableReady(drawable);
        }
    }

}
