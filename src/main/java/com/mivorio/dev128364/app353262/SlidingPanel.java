package com.mivorio.dev128364.app353262;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {
	private int animationDuration = 300;
	private boolean isOpen = false;
	private Animation fadeAnimation = null;
	Animation.AnimationListener animationListener = new PanelAnimationListener(this);
	
	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Duration comes from the speed attribute. It falls back to 300 when the
		// attribute is unset.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
		animationDuration = a.getInt(R.styleable.SlidingPanel_speed, 300);
		a.recycle();
		
		fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}

	boolean isOpen() {
		return isOpen;
	}

	/**
	 * Opens the panel at once, or fades it out over the speed given in the layout and then hides
	 * it. The panel starts closed, so its layout should give it android:visibility="gone".
	 */
	public void toggle() {
		isOpen = !isOpen;
		if (isOpen) {
			clearAnimation();
			setVisibility(VISIBLE);
		} else {
			fadeAnimation.setDuration(animationDuration);
			fadeAnimation.setAnimationListener(animationListener);
			startAnimation(fadeAnimation);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		SlidingPanel$SavedState state = new SlidingPanel$SavedState(super.onSaveInstanceState());
		state.savedValue = isOpen ? 1 : 0;
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		SlidingPanel$SavedState saved = (SlidingPanel$SavedState) state;
		super.onRestoreInstanceState(saved.getSuperState());
		isOpen = saved.savedValue != 0;
		setVisibility(isOpen ? VISIBLE : GONE);
	}
}
