/*
 * Zooms a view linearly around a fixed centre, adding scaleDelta to startScale for each elapsed
 * millisecond. It reposts itself until durationMs has passed.
 */
package com.mivorio.dev128364.app353262;

final class ZoomAnimation
implements Runnable {
    final ImageViewTouchBase view;
    final float durationMs;
    final long startTime;
    final float startScale;
    final float scaleDelta;
    final float centerX;
    final float centerY;

    ZoomAnimation(ImageViewTouchBase view, float durationMs, long startTime, float startScale, float scaleDelta, float centerX, float centerY) {
        this.view = view;
        this.durationMs = durationMs;
        this.startTime = startTime;
        this.startScale = startScale;
        this.scaleDelta = scaleDelta;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    public final void run() {
        long now = System.currentTimeMillis();
        // Clamping elapsed time stops the reposting and caps the final scale at startScale plus
        // scaleDelta times durationMs. For example, a start of 1, a delta of 0.005 and 200 ms end
        // at a scale of 2.
        float currentMs = Math.min(this.durationMs, now - this.startTime);
        float target = this.startScale + this.scaleDelta * currentMs;
        this.view.zoomTo(target, this.centerX, this.centerY);
        if (currentMs < this.durationMs) {
            this.view.handler.post(this);
        }
    }
}
