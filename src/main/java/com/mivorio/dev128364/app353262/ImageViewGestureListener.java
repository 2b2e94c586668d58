/*
 * Turns detected gestures into actions on an ImageViewTouch. A double tap zooms one step with
 * animation, fling and scroll pan the image, and long press and single tap become clicks. Scroll,
 * like fling, ignores multi-touch events and any time touchTracker reports a gesture in progress.
 */
package com.mivorio.dev128364.app353262;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ImageViewGestureListener extends GestureDetector.SimpleOnGestureListener {
	final ImageViewTouch touchView;
	ImageViewGestureListener(ImageViewTouch touchView) {
		super();
		this.touchView = touchView;
	}	
	
	/* (non-Javadoc)
	 * @see android.view.GestureDetector.SimpleOnGestureListener#onDoubleTap(android.view.MotionEvent)
	 */
	@Override
	public final boolean onDoubleTap(final MotionEvent e) {
		final float scale = touchView.getScale();
		float target = touchView.nextZoomStep(scale, touchView.getMaxZoom());
		// The next step is clamped between 0.9 and getMaxZoom, so with a maximum of 3 and a step
		// of 4 the target is 3.
		target = Math.min(touchView.getMaxZoom(), Math.max(target, 0.9F));
		// Storing the target in scale before animating keeps the scale listener, which multiplies
		// this field, in step with the double-tap zoom.
		touchView.scale = target;
		touchView.zoomToAnimated(touchView.scale, e.getX(), e.getY(), 200.0F);
		touchView.invalidate();
		return super.onDoubleTap(e);
	}					
	
	/* (non-Javadoc)
	 * @see android.view.GestureDetector.SimpleOnGestureListener#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
	 */
	@Override
	public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
		// Multi-touch flings are ignored, as are flings during a pinch, so that they do not
		// compete with scaling. Either event can be null when the detector missed the down event.
		if (e1 == null || e2 == null) {
			return false;
		}
		if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
			return false;
		}
		if (touchView.touchTracker.isInProgress()) {
			return false;
		}
		// Velocity is divided by three, so a fling of 900 pixels per second asks flingBy for 300.
		touchView.flingBy(velocityX / 3.0F, velocityY / 3.0F);
		touchView.invalidate();
		return super.onFling(e1, e2, velocityX, velocityY);
	}					

	/* (non-Javadoc)
	 * @see android.view.GestureDetector.SimpleOnGestureListener#onLongPress(android.view.MotionEvent)
	 */
	@Override
	public final void onLongPress(final MotionEvent e) {
		super.onLongPress(e);					
		// The scale listener sets gestureActive when a pinch scales, so a long press after
		// pinching does not click.
		if (!touchView.gestureActive) {
			touchView.performLongClick();
			ImageViewTouch.notifyLongPress();
		}
	}

	/* (non-Javadoc)
	 * @see android.view.GestureDetector.SimpleOnGestureListener#onScroll(android.view.MotionEvent, android.view.MotionEvent, float, float)
	 */
	@Override
	public final boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
		if (e1 == null || e2 == null) return false;
		if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) return false;
		if (touchView.touchTracker.isInProgress()) return false;
		// At a scale of exactly 1 a scroll does nothing, so an unzoomed image is not dragged.
		if (touchView.getScale() == 1f) return false;
		// Scroll distances run opposite to the finger's movement, so they are negated to pan with
		// the finger.
		touchView.panBy(-distanceX, -distanceY);
		touchView.invalidate();
		return super.onScroll(e1, e2, distanceX,    distanceY);
	}

	/* (non-Javadoc)
	 * @see android.view.GestureDetector.SimpleOnGestureListener#onSingleTapConfirmed(android.view.MotionEvent)
	 */
	@Override
	public final boolean onSingleTapConfirmed(final MotionEvent e) {
		// A click that is handled ends the tap; otherwise the default result is returned.
		if (touchView.performClick()) {
			return true;
		} else {
			return super.onSingleTapConfirmed(e);
		}
	}		
}
