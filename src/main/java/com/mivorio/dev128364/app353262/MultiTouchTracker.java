/*
 * Feeds every touch event to a ScaleGestureDetector that calls back into this class, and forwards
 * each scale step to the inherited listener as a factor and a focus point. Alongside that it
 * counts the pointers still down, so isActive can report a multi-finger touch before the detector
 * has begun a pinch.
 */
package com.mivorio.dev128364.app353262;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Detects pinches with a ScaleGestureDetector and passes each step to listener.
 */
final class MultiTouchTracker extends TouchTracker implements ScaleGestureDetector.OnScaleGestureListener {
	private final ScaleGestureDetector detector;
	private int pointers;

	MultiTouchTracker(Context context) {
		detector = new ScaleGestureDetector(context, this);
	}

	@Override
	final boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				pointers = 0;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// On POINTER_UP the event still counts the finger being lifted, so one is
				// subtracted.
				pointers = event.getPointerCount() - 1;
				break;
			default:
				pointers = event.getPointerCount();
				break;
		}
		return detector.onTouchEvent(event);
	}

	@Override
	final boolean isActive() {
		return pointers > 1 || detector.isInProgress();
	}

	@Override
	final boolean isInProgress() {
		return detector.isInProgress();
	}

	@Override
	public final boolean onScale(ScaleGestureDetector d) {
		return listener.onScale(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
	}

	@Override
	public final boolean onScaleBegin(ScaleGestureDetector d) {
		return true;
	}

	@Override
	public final void onScaleEnd(ScaleGestureDetector d) {
	}
}
