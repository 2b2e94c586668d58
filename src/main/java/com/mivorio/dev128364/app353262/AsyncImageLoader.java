package com.mivorio.dev128364.app353262;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.util.ArrayList;

/**
 * An image loader that loads drawables via a cache and asynchronously, 
 * sending them back to callers via a UrlDrawableCallback callback.
 */
public class AsyncImageLoader {
	private static final String TAG = AsyncImageLoader.class.getName();
	final ImageCache cache;
	final ArrayList<LoadRequest> pendingRequests;
	/**
	 * new Handler() binds to the looper of the thread that constructs the loader, which is where
	 * callbacks are posted.
	 */
	final Handler mainHandler = new Handler();
	private final LoadWorker workerRunnable = new LoadWorker(this);
	/**
	 * A single worker thread drains the whole pending list. It is replaced once it has found the
	 * list empty.
	 */
	private Thread workerThread = new Thread(workerRunnable);
	/**
	 * Set by the worker when it finds the list empty and ends. Guarded, like the list, by
	 * pendingRequests.
	 */
	boolean workerDone;
	
	private AsyncImageLoader(final ImageCache cache) {
		this.cache = cache;
		this.pendingRequests = new ArrayList<LoadRequest>();
	}
	
	public static AsyncImageLoader create() {
		return new AsyncImageLoader(new SoftImageCache());
	}
	
	/**
	 * Loads a drawable from a URL, or firstly from the cache if possible.
	 * If the drawable is available in the cache it is returned directly
	 * and the callback is not notified.
	 * @param url the drawable URL to load
	 * @param callback the callback to notify
	 * @return the drawable corresponding to the url if cached or null if not (callback is notified later)
	 * @note loading is performed asynchronously with callback
	 * @see UrlDrawableCallback
	 */
	public final Drawable load(final String url, final UrlDrawableCallback callback) {
		// if url in cache, return the cached bitmap directly
		if (cache.contains(url)) {
			// contains can be true while get returns null once the soft reference has been
			// cleared. The request then falls through to a reload.
			final Bitmap b = cache.get(url);
			if (b != null) {
				return new BitmapDrawable(b);
			}
		}
		// create request for asynchronous processing
		LoadRequest request = new LoadRequest(this);
		request.url = url;
		request.callback = callback;
		// add request to pending list and start worker if required
		synchronized (pendingRequests) {
			pendingRequests.add(request);
			// A Thread can be started only once, so a finished worker is replaced by a new Thread
			// around the same runnable. A running worker picks the request up from the list.
			if (workerThread.getState() == Thread.State.NEW) {
				workerThread.start();
			} else if (workerDone) {
				workerDone = false;
				workerThread = new Thread(workerRunnable);
				workerThread.start();
			}
		}
		// null tells the caller to wait for the callback.
		return null;
	}		
}
