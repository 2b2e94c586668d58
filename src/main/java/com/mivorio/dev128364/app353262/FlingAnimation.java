/*
 * Animates a fling as a pan toward a target offset over a fixed 500 ms. It reposts itself each
 * step and pans only by the change since the previous step.
 */
package com.mivorio.dev128364.app353262;

import android.graphics.RectF;

final class FlingAnimation implements Runnable {
	final ImageViewTouchBase view;
	final long startTime;
	final float targetX;
	final float targetY;
	final float durationMs;
	float lastX;
	float lastY;
	FlingAnimation(ImageViewTouchBase view, long startTime, float targetX, float targetY) {
		this.view = view;
		this.durationMs = 500.0F;
		this.startTime = startTime;
		this.targetX = targetX;
		this.targetY = targetY;
		this.lastX = 0;
		this.lastY = 0;
	}

	@Override
	public final void run() {
		long now = System.currentTimeMillis();
		// Elapsed time is clamped so the final step evaluates the easing at exactly durationMs and
		// the reposting stops.
		float currentMs = Math.min(durationMs, now - startTime);
		float x = EaseOutCubic.easeOut(currentMs, targetX, durationMs);
		float y = EaseOutCubic.easeOut(currentMs, targetY, durationMs);
		view.panBy(x - lastX, y - lastY);
		lastX = x;				
		lastY = y;
		if (currentMs < durationMs) {
			view.handler.post(this);
		}
		else {
			// After the last step, any offset reported by getCenterOffset is panned away.
			RectF centerRect = view.getCenterOffset();
			if (centerRect.left != 0 || centerRect.top != 0) {
				view.panBy(centerRect.left, centerRect.top);
			}
		} 
	}
}
