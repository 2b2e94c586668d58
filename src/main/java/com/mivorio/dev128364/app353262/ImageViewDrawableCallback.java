/*
 * Sets a loaded drawable on an image view that is held only softly, so the view can still be
 * collected. If it already was, the result is dropped.
 */
package com.mivorio.dev128364.app353262;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewDrawableCallback implements UrlDrawableCallback {
	private final SoftReference<ImageView> viewRef;
	private final String expectedTag;
	public ImageViewDrawableCallback(final ImageView view, final String expectedTag) {
		viewRef = new SoftReference<ImageView>(view);
		this.expectedTag = expectedTag;
	}	
	
	@Override
	public final void onDrawableLoaded(final Drawable d) {
		final ImageView view = viewRef.get();
		if (view != null) {
			final String tag = (String)view.getTag();
			// A null tag, or one equal to expectedTag ignoring case, accepts the drawable. A
			// different tag means the view now waits for another image. The tag is cleared
			// afterwards.
			if (tag == null || tag.equalsIgnoreCase(expectedTag)) {
				view.setImageDrawable(d);
				view.setTag(null);
			}
		}
	}
}
