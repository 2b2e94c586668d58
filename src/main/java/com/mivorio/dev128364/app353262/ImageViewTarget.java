/*
 * Delivers a loaded drawable to an ImageView only if the view still exists and its tag still
 * equals the id given at construction.
 */
package com.mivorio.dev128364.app353262;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewTarget implements DrawableCallback {

    private final SoftReference<ImageView> imageRef;
    private final int tagId;

    public ImageViewTarget(ImageView imageView, int id) {
        imageRef = new SoftReference<ImageView>(imageView);
        tagId = id;
    }

    @Override
    public final void onDrawableReady(Drawable drawable) {
        final ImageView iv = imageRef.get();
        if (iv != null) {
            final Object tag = iv.getTag();
            if (tag != null && tag instanceof Integer) {
                // A recycled view that has been re-tagged for another item fails this check, so
                // its stale image is dropped. The tag is cleared after delivery, so a later
                // callback with the same id is also ignored.
                if (((Integer)tag).intValue() == tagId) {
                    iv.setTag(null);
                    iv.setImageDrawable(drawable);
                }
            }
        }
    }
}
