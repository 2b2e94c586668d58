/*
 * Int-keyed store of drawables with lookup, insert and presence check.
 */
package com.mivorio.dev128364.app353262;

import android.graphics.drawable.Drawable;

public interface DrawableCache {

    Drawable get(int key);

    void put(int key, Drawable drawable);

    boolean contains(int key);
}
