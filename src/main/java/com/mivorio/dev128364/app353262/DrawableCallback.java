/*
 * Receives a drawable once it is loaded or taken from a cache.
 */
package com.mivorio.dev128364.app353262;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {

    public void onDrawableReady(Drawable drawable);
}
