/*
 * Abstract base for pinch detection; subclasses decide whether onTouchEvent consumes an event.
 * listener is a package-private field that this base class never reads.
 */
package com.mivorio.dev128364.app353262;

import android.view.MotionEvent;

/**
 * Follows the touch events of an ImageViewTouch and reports pinches to listener.
 */
abstract class TouchTracker {
	OnScaleListener listener;

	abstract boolean onTouchEvent(MotionEvent event);

	/**
	 * True while a pinch may be underway: more than one finger down, or a scale in progress.
	 */
	abstract boolean isActive();

	/**
	 * True while a scale gesture is in progress.
	 */
	abstract boolean isInProgress();
}
