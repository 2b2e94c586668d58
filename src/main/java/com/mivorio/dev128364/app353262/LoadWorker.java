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
			while (loader.pendingRequests.size() > 0) {
				final LoadRequest request = loader.pendingRequests.remove(0);
				// A cached bitmap is delivered by name on the main thread instead of being
				// reloaded.
				if (loader.cache.contains(request.url)) {
					final Bitmap b = loader.cache.get2(request.url);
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
