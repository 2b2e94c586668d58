/*
 * No-op tracker: every event is left unconsumed, no pinch is ever active or in progress, and the
 * context argument is ignored.
 */
package com.mivorio.dev128364.app353262;

import android.content.Context;
import android.view.MotionEvent;

/**
 * For devices without multitouch: there is never a pinch.
 */
final class SingleTouchTracker extends TouchTracker {
	SingleTouchTracker(Context context) {
	}

	@Override
	final boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	final boolean isActive() {
		return false;
	}

	@Override
	final boolean isInProgress() {
		return false;
	}
}
