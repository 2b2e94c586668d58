/*
 * Loads icons by index from a typed-array resource, caches them as drawables, and delivers them
 * through callbacks on the thread that created the loader. load queues a request and starts a new
 * thread that runs the shared worker to drain the queue. Results are posted back through the
 * handler. The TypedArray is held weakly and can be recycled and obtained again.
 */
package com.mivorio.dev128364.app353262;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ThumbnailLoader {

    private int iconArrayResId = 0;
    /**
     * Bound to the creating thread's looper, so the loader has to be built on a thread that has
     * one.
     */
    final Handler handler = new Handler();
    final ThumbnailWorker worker = new ThumbnailWorker(this, (byte) 0);
    final DrawableCache cache;

    WeakReference<Context> contextRef = null;
    WeakReference<TypedArray> iconArrayRef = null;
    final ArrayList<ThumbnailRequest> queue;

    Thread workerThread = new Thread(worker);

    ThumbnailLoader(DrawableCache cache, Context context) {
        this.cache = cache;
        this.queue = new ArrayList<ThumbnailRequest>();
        iconArrayResId = R.array.activity_000_icons;
        contextRef = new WeakReference<Context>(context);
        Resources res = context.getResources();
        if (res != null) {
            iconArrayRef = new WeakReference<TypedArray>(res.obtainTypedArray(
                    R.array.activity_000_icons));
        }
    }

    /**
     * Queues the icon at index for callback and starts a worker thread to drain the queue.
     */
    public final void load(int index, DrawableCallback callback) {
        final ThumbnailRequest tr = new ThumbnailRequest(this, (byte) 0);
        tr.index = index;
        tr.callback = callback;
        // Locks the worker, the same monitor the worker holds while draining, so an add waits
        // until any drain in progress ends.
        synchronized (worker) {
            queue.add(tr);
        }
        // Each call starts a new thread. Surplus threads wait on the worker's lock and then either
        // find the queue empty or drain requests added since.
        workerThread = new Thread(worker);
        workerThread.start();
    }

    /**
     * Recycles the array, but the weak reference keeps pointing at it until reloadIcons replaces
     * it.
     */
    public final void recycleIcons() {
        if (iconArrayRef != null) {
            TypedArray ta = iconArrayRef.get();
            if (ta != null) {
                ta.recycle();
            }
        }
    }

    public final void reloadIcons(Resources res) {
        recycleIcons();
        if (res != null) {
            // The resource id saved at construction is reused, so reloading gives the same icon
            // array.
            iconArrayRef = new WeakReference<TypedArray>(res.obtainTypedArray(iconArrayResId));
        }
    }
}
