/*
 * Hands a cached bitmap to the request's callback on the loader's mainHandler. It reads the cache
 * again when it runs, so if the soft reference was cleared in the meantime nothing is delivered.
 */
package com.mivorio.dev128364.app353262;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class DeliverCachedRunnable implements Runnable {
	final LoadWorker worker;
	final LoadRequest request;
	DeliverCachedRunnable(LoadWorker worker, LoadRequest request) {
		this.worker = worker;
		this.request = request;
	}
	@Override
	public final void run() {
		if (request.callback != null) {
			final Bitmap b = worker.loader.cache.get(request.url);
			if (b != null) {
				request.callback.onDrawableLoaded(new BitmapDrawable(b));
			}
		}
	}
}
