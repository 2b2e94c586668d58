/*
 * Pairs a resolved app with a mutable score used only for ordering.
 */
package com.mivorio.dev128364.app353262;

import android.content.pm.ResolveInfo;

/**
 * An app that can take an action, with its usage score. Sorts highest score first.
 */
public final class AppRank implements Comparable<AppRank> {
	public final ResolveInfo info;
	public float score;

	public AppRank(ResolveInfo info) {
		this.info = info;
	}

	@Override
	public final int compareTo(AppRank another) {
		// The arguments are reversed: with scores 5 and 2, the 5 compares as smaller and so sorts
		// first.
		return Float.compare(another.score, score);
	}
}
