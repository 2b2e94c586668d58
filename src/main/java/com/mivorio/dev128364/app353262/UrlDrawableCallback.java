package com.mivorio.dev128364.app353262;

import android.graphics.drawable.Drawable;

/**
 * An interface the caller of dynamically-loaded images must implement.
 * This is used by the AsyncImageLoader to return the image load task results.
 */
public interface UrlDrawableCallback {
	/**
	 * Called to notify the callback that the caller's image has loaded
	 * @param d the image drawable
	 */
	public void onDrawableLoaded(Drawable d);
}
