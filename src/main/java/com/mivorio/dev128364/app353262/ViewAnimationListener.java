/*
 * Sets the view to GONE when the animation ends, so it stops taking layout space. If the view has
 * already been collected, the end callback does nothing. Start and repeat events are ignored.
 */
package com.mivorio.dev128364.app353262;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Hides the view once its slide-out animation has ended, so it does not jump back into place.
 * Holds the view weakly, like AnimationStarter.
 */
final class ViewAnimationListener implements Animation.AnimationListener {

	private final WeakReference<View> viewRef;

	ViewAnimationListener(View view) {
		this.viewRef = new WeakReference<View>(view);
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		final View view = viewRef.get();
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}
}
