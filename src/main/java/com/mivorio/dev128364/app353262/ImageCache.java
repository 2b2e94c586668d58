package com.mivorio.dev128364.app353262;

import android.graphics.Bitmap;

/**
 * An image cache for bitmaps
 */
public interface ImageCache {
	/**
	 * Determines whether the cache contains a bitmap
	 * @param imageName the name of the bitmap
	 * @return true iff the cache contains the bitmap
	 */
	boolean contains(String imageName);
	/**
	 * Gets the bitmap cached with a specified name
	 * @param imageName the name
	 * @return the cached bitmap, or null if none 
	 */
	Bitmap get(String imageName);
	/**
	 * Adds a bitmap to this cache with a given name
	 * @param imageName the name
	 * @param bitmap the bitmap
	 */
	void put(String imageName, Bitmap bitmap);
}
