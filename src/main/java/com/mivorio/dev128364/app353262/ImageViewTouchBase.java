/*
 * Keeps three matrices: baseMatrix fits the drawable into the view, suppMatrix holds the user's
 * zoom and pan, and displayMatrix is their product, applied as the image matrix. The base is
 * rebuilt for the current size on every change, so the fit survives layout changes and new
 * drawables. Pans and zooms end with a centring step, and the animated versions post ZoomAnimation
 * or FlingAnimation runnables to handler.
 */
package com.mivorio.dev128364.app353262;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image fitted and centred, then zoomed and panned on top of that.
 * A scale of 1 is the fitted image; getMaxZoom() is the largest scale.
 */
public class ImageViewTouchBase extends ImageView {
	/**
	 * Runs the zoom and fling animations, one step per post.
	 */
	final Handler handler = new Handler();
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private final float[] matrixValues = new float[9];
	/**
	 * Upper bound on the suppMatrix scale, applied by zoomTo; 3 means three times the fitted size.
	 */
	private final float maxZoom = 3.0f;

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	protected void init() {
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * Called with the new scale after every zoom step.
	 */
	protected void onZoom(float scale) {
	}

	/**
	 * Called on a long press that is not part of a pinch. Nothing listens to it.
	 */
	static void notifyLongPress() {
	}

	/**
	 * A new image starts fitted, at scale 1.
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor sets android:src before this class's fields exist.
		if (suppMatrix != null) {
			suppMatrix.reset();
			setImageMatrix(getImageViewMatrix());
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The view size is known only after layout, so the fit is recomputed here.
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * The fit-and-centre matrix for the current view size, followed by the zoom and pan.
	 */
	private Matrix getImageViewMatrix() {
		// Without a drawable of positive size or a laid-out view, the base stays identity and only
		// the zoom and pan apply.
		baseMatrix.reset();
		final Drawable d = getDrawable();
		final float w = getWidth();
		final float h = getHeight();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && w > 0 && h > 0) {
			final float dw = d.getIntrinsicWidth();
			final float dh = d.getIntrinsicHeight();
			// Example: a 400x200 image in a 200x200 view gets fit 0.5, becomes 200x100, and moves
			// down (200-100)/2 = 50 to be centred.
			final float fit = Math.min(w / dw, h / dh);
			baseMatrix.postScale(fit, fit);
			baseMatrix.postTranslate((w - dw * fit) / 2f, (h - dh * fit) / 2f);
		}
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	public float getScale() {
		suppMatrix.getValues(matrixValues);
		// Only the x scale is read; every zoom here scales both axes equally, so it stands for y
		// too.
		return matrixValues[Matrix.MSCALE_X];
	}

	public float getMaxZoom() {
		return maxZoom;
	}

	/**
	 * The image bounds in view coordinates; empty when there is no image.
	 */
	public RectF getBitmapRect() {
		final Drawable d = getDrawable();
		final RectF rect = d == null ? new RectF() : new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getImageViewMatrix().mapRect(rect);
		return rect;
	}

	/**
	 * The move (left, top) that centres an image smaller than the view, or closes a gap between
	 * a larger image and the view edge; 0, 0 when none is needed.
	 */
	public RectF getCenterOffset() {
		final RectF rect = getBitmapRect();
		return new RectF(centerMove(rect.left, rect.right, getWidth()), centerMove(rect.top, rect.bottom, getHeight()), 0, 0);
	}

	private static float centerMove(float start, float end, float size) {
		if (end - start < size) {
			// Example: an image spanning 20 to 120 in a 300 view is 100 wide, so it moves
			// (300-100)/2 - 20 = 80 and ends at 100 to 200.
			return (size - (end - start)) / 2f - start;
		}
		// From here the image is at least as large as the view: a gap before it moves it back by
		// start, and a gap after it moves it on by size - end.
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}

	/**
	 * Limits the move (scrollRect.left, scrollRect.top) so that the image keeps covering the view
	 * on each axis where it is larger than the view. On an axis where it is not, the move is 0.
	 */
	public void updateRect(RectF bitmapRect, RectF scrollRect) {
		scrollRect.left = limitMove(scrollRect.left, bitmapRect.left, bitmapRect.right, getWidth());
		scrollRect.top = limitMove(scrollRect.top, bitmapRect.top, bitmapRect.bottom, getHeight());
	}

	private static float limitMove(float move, float start, float end, float size) {
		// Example: an image at 0 to 500 in a 300 view given a move of +50 would open a gap, so it
		// returns 0; a move of -250 would leave the end at 250, so it returns 300 - 500 = -200.
		if (end - start <= size) {
			return 0;
		}
		// Whole pixels at the edge, so an image at an edge reports a move of exactly 0.
		if (start + move >= 0) {
			return (int) -start;
		}
		if (end + move <= size) {
			return (int) (size - end);
		}
		return move;
	}

	/**
	 * Pans by (dx, dy) as far as the image edges allow, then centres what is smaller than the
	 * view.
	 */
	public void panBy(float dx, float dy) {
		// The rect's left and top carry dx and dy through updateRect, which clamps them in place.
		final RectF move = new RectF(dx, dy, 0, 0);
		updateRect(getBitmapRect(), move);
		postTranslate(move.left, move.top);
		center();
	}

	private void postTranslate(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	private void center() {
		final RectF offset = getCenterOffset();
		if (offset.left != 0 || offset.top != 0) {
			postTranslate(offset.left, offset.top);
		}
	}

	/**
	 * Zooms at once to scale, at most getMaxZoom(), keeping (centerX, centerY) in place, then
	 * centres the image.
	 */
	public void zoomTo(float scale, float centerX, float centerY) {
		scale = Math.min(scale, maxZoom);
		// Scaling is relative, so the factor is target over current; example: at scale 1.5 a
		// target of 3 posts a factor of 2.
		final float delta = scale / getScale();
		suppMatrix.postScale(delta, delta, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
		onZoom(getScale());
		center();
	}

	/**
	 * Zooms to scale about the view centre over durationMs.
	 */
	public void zoomTo(float scale, float durationMs) {
		zoomToAnimated(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
	}

	public void zoomToAnimated(float scale, float centerX, float centerY, float durationMs) {
		final float startScale = getScale();
		// The rate is scale change per millisecond; example: 1 to 3 over 200 ms gives 0.01 per ms.
		handler.post(new ZoomAnimation(this, durationMs, System.currentTimeMillis(), startScale,
				(scale - startScale) / durationMs, centerX, centerY));
	}

	/**
	 * Pans by (dx, dy) over 500 ms, slowing down towards the end.
	 */
	public void flingBy(float dx, float dy) {
		handler.post(new FlingAnimation(this, System.currentTimeMillis(), dx, dy));
	}
}
