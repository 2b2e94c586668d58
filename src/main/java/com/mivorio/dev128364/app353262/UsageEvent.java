/*
 * Immutable pair of a component and a float weight; neither is checked, so a null component or a
 * negative weight passes through unchanged.
 */
package com.mivorio.dev128364.app353262;

import android.content.ComponentName;

/**
 * One use of an app component; weight is how much it counts towards the app's rank.
 */
public final class UsageEvent {
	public final ComponentName component;
	public final float weight;

	public UsageEvent(ComponentName component, float weight) {
		this.component = component;
		this.weight = weight;
	}
}
