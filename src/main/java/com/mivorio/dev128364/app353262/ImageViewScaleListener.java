/*
 * Applies pinch scaling to an ImageViewTouch. It multiplies the stored scale by the gesture's
 * factor, clamps the result between 0.9 and getMaxZoom, zooms around the focus point and flags a
 * gesture as active.
 */
package com.mivorio.dev128364.app353262;

final class ImageViewScaleListener implements OnScaleListener {
	final ImageViewTouch view;

	ImageViewScaleListener(ImageViewTouch view) {
		this.view = view;
	}

	@Override
	public final boolean onScale(float scaleFactor, float focusX, float focusY) {
		view.gestureActive = true;			
		float scaleTarget = Math.min(view.getMaxZoom(), Math.max(view.scale * scaleFactor, 0.9F));
		view.zoomTo(scaleTarget, focusX, focusY);
		view.scale = Math.min(view.getMaxZoom(), Math.max(scaleTarget, 0.9F));
		view.zoomDirection = 1;
		view.invalidate();
		return true;
	}
}
