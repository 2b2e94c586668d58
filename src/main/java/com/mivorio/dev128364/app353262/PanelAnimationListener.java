/*
 * Animation listener for a panel's slide; only the end callback acts.
 */
package com.mivorio.dev128364.app353262;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides a SlidingPanel at the end of its closing animation, unless it was opened again meanwhile.
 */
final class PanelAnimationListener implements Animation.AnimationListener {
	final SlidingPanel panel;

	PanelAnimationListener(SlidingPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// On an animation that ends with the panel open this does nothing; GONE, unlike INVISIBLE,
		// also gives up the panel's layout space.
		if (!panel.isOpen()) {
			panel.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}
}
