package com.mivorio.dev128364.app353262;

import android.content.Context;
import android.content.res.TypedArray;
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

		// Duration comes from the first SlidingPanel attribute. It falls back to 300 when the
		// attribute is unset.
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.SlidingPanel, 0, 0);
		animationDuration = a.getInt(0, 300);
		a.recycle();
		
		fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);

        String testMessage = "SlidingPanel construct isOpen: " + isOpen;
	}
}
