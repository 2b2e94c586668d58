package com.mivorio.dev128364.app353262;

import android.graphics.Bitmap;

/**
 * A worker runnable that sits in a thread and loads image requests 
 */
final class LoadWorker implements Runnable {
	final AsyncImageLoader loader;
	LoadWorker(AsyncImageLoader loader) {
		this.loader = loader;
	}
	@Override
	public final void run() {
		synchronized (this) {
			while (true) {
				final LoadRequest request;
				// The empty check and the end of this worker are one step for load(), which
				// starts a new worker for a request added after it.
				synchronized (loader.pendingRequests) {
					if (loader.pendingRequests.size() == 0) {
						loader.workerDone = true;
						break;
					}
					request = loader.pendingRequests.remove(0);
				}
				// A cached bitmap is delivered by name on the main thread instead of being
				// reloaded.
				if (loader.cache.contains(request.url)) {
					final Bitmap b = loader.cache.get(request.url);
					if (b != null) {
						loader.mainHandler.post(new DeliverCachedRunnable(this, request));
						continue;
					}
				} 
				final Bitmap b = BitmapLoader.loadBitmap(request.url);
				// A failed load returns null and sends no callback at all.
				if (b != null) {
					loader.cache.put(request.url, b);
					loader.mainHandler.post(new DeliverBitmapRunnable(this, request, b));
				}
			}
		}
	}
}
