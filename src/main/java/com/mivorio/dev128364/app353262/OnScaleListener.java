/*
 * Its result goes back to ScaleGestureDetector; false lets the factor keep accumulating.
 */
package com.mivorio.dev128364.app353262;

/**
 * Told of each step of a pinch: the factor since the last step and the pinch centre.
 */
interface OnScaleListener {
	boolean onScale(float scaleFactor, float focusX, float focusY);
}
