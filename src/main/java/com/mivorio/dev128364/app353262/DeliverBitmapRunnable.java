/*
 * Hands a freshly loaded bitmap, wrapped in a BitmapDrawable, to the request's callback.
 * LoadWorker posts it on the loader's mainHandler after caching the bitmap, and a null callback
 * drops it.
 */
package com.mivorio.dev128364.app353262;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class DeliverBitmapRunnable implements Runnable {
	final LoadWorker worker;
	final LoadRequest request;
	final Bitmap bitmap;
	DeliverBitmapRunnable(LoadWorker worker, LoadRequest request, Bitmap bitmap) {
		this.worker = worker;
		this.request = request;
		this.bitmap = bitmap;
	}
	@Override
	public final void run() {
		if (request.callback != null) {
			request.callback.onDrawableLoaded(new BitmapDrawable(bitmap));
		}
	}
}
