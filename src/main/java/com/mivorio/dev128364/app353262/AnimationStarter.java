/*
 * Runnable that starts an animation on a view when run. It holds the view weakly so that a pending
 * run does not keep a discarded view alive.
 */
package com.mivorio.dev128364.app353262;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {

	private final WeakReference<View> viewRef;
	private final Animation animation;

	public AnimationStarter(View view, Animation animation) {
		this.viewRef = new WeakReference<View>(view);
		this.animation = animation;
	}

	@Override
	public final void run() {
		final View view = viewRef.get();
		if (view != null && animation != null) {
			// A view set to GONE is left unanimated.
			if (view.getVisibility() != View.GONE) {
				view.startAnimation(animation);
			}
		}
	}

}
