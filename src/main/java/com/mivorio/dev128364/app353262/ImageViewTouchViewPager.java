/*
 * Reports horizontal scrollability only when the image is zoomed past 1 and is at least as wide as
 * the view, so otherwise the caller gets false.
 */
package com.mivorio.dev128364.app353262;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

public class ImageViewTouchViewPager extends ImageViewTouch {

	public ImageViewTouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		if (this.scale <= 1.0) return false;
		
		int viewWidth = this.getWidth();

		RectF r = getBitmapRect();	
		if (r.width() < viewWidth) {
			return false;
		}
		
		RectF displayRect = new RectF(-direction, 0, 0, 0);
		
		EdgeSide edgeSide = EdgeSide.NONE;
		
		if (direction < 0) {
			edgeSide = EdgeSide.RIGHT;
		}
		else
		if (direction > 0) {
			edgeSide = EdgeSide.LEFT;
		}
		
		updateRect(r, displayRect);

		// False only when updateRect leaves the probe's left edge at 0 for a nonzero direction; a
		// direction of 0 returns true once past the earlier checks.
		return displayRect.left == 0 && edgeSide != EdgeSide.NONE ? false : true;
	}
}
