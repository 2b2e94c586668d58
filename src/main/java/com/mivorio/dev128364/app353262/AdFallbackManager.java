/*
 * Keeps one static instance per ad network type, passes Activity lifecycle calls to whichever
 * instances exist, and, as a FallbackListener, picks the next network when one asks for a
 * fallback. All state is static, so every AdFallbackManager object shares the same network
 * instances and the same fallback index. Instances are created lazily, so each lifecycle method
 * checks every field for null; onStop and onStart do nothing. requestFallbackNetwork advances the
 * shared index and walks the remaining slots. A chosen network is marked as a fallback, set to
 * report back to this listener, and given its ad view found inside the supplied layout.
 */
package com.mivorio.dev128364.app353262;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager implements FallbackListener {

	private static final boolean debugEnabled = false;
	private static final boolean testEnabled = false;

	private static int slotA = -1;
	private static int slotB = -1;
	private static int slotC = -1;
	private static int slotD = -1;
	private static int slotE = -1;
	private static int slotF = -1;
	private static int slotG = -1;
	private static int slotH = 0;
	private static int slotI = -1;
	private static int slotJ = -1;
	private static int slotK = -1;
	private static int slotL = -1;
	private static int slotM = -1;
	private static int slotN = -1;
	private static int slotO = -1;
	private static int slotP = -1;
	private static int slotQ = -1;
	private static int slotR = -1;
	private static int slotS = -1;
	private static int slotT = -1;
	private static int slotU = -1;
	private static int slotV = -1;
	private static int slotW = -1;
	private static int slotX = -1;
	private static int slotY = -1;
	private static int slotZ = -1;

	/**
	 * Shared position in the fallback order. It starts at 0, resetFallbackIndex sets it back to 0,
	 * and each requestFallbackNetwork call with a non-null layout raises it by one.
	 */
	private static int fallbackIndex;
	private static boolean networkLoaded = false;
	/**
	 * Evaluates to 7 whatever debugEnabled is, since max(1, 7) and max(0, 7) are both 7, so the
	 * fallback walk covers slot indexes up to 7.
	 */
	private final static int fallbackCount = Math.max((debugEnabled ? 1 : 0), 7);

	private static PrimaryAdNetwork primaryNetwork;
	private static SecondaryAdNetwork secondaryNetwork;
	private static BackupAdNetwork backupNetwork;
	private static AlternateAdNetwork alternateNetwork;
	private static StandbyAdNetwork standbyNetwork;
	private static LeadBoltAdNetwork leadBoltNetwork;
	private static DefaultAdNetwork defaultNetwork;
	private static NoOpBannerNetwork noOpBannerNetwork;
	private static ExtraAdNetwork extraNetwork;
	private static NoOpInterstitialNetwork noOpInterstitialNetwork;
	private static SpareAdNetwork spareNetwork;
	private static NoOpAdNetwork noOpAdNetwork;
	private static ReserveAdNetwork reserveNetwork;

	/**
	 * Called from the host Activity's onResume. Networks never created are still null and are
	 * skipped, so only instantiated networks receive the call.
	 */
	static void onResume(Activity activity) {
		if (primaryNetwork != null)
			primaryNetwork.onResume(activity);
		if (secondaryNetwork != null)
			secondaryNetwork.onResume(activity);
		if (backupNetwork != null)
			backupNetwork.onResume(activity);
		if (alternateNetwork != null)
			alternateNetwork.onResume(activity);
		if (standbyNetwork != null)
			standbyNetwork.onResume(activity);
		if (leadBoltNetwork != null)
			leadBoltNetwork.onResume(activity);
		if (defaultNetwork != null)
			defaultNetwork.onResume(activity);
		if (noOpBannerNetwork != null)
			noOpBannerNetwork.onResume(activity);
		if (extraNetwork != null)
			extraNetwork.onResume(activity);
		if (noOpInterstitialNetwork != null)
			noOpInterstitialNetwork.onResume(activity);
		if (spareNetwork != null)
			spareNetwork.onResume(activity);
		if (noOpAdNetwork != null)
			noOpAdNetwork.onResume(activity);
		if (reserveNetwork != null)
			reserveNetwork.onResume(activity);
	}

	static void onStop() {
	}

	/**
	 * Same null-guarded forwarding as onResume, for pause.
	 */
	static void onPause(Activity activity) {
		if (primaryNetwork != null)
			primaryNetwork.onPause(activity);
		if (secondaryNetwork != null)
			secondaryNetwork.onPause(activity);
		if (backupNetwork != null)
			backupNetwork.onPause(activity);
		if (alternateNetwork != null)
			alternateNetwork.onPause(activity);
		if (standbyNetwork != null)
			standbyNetwork.onPause(activity);
		if (leadBoltNetwork != null)
			leadBoltNetwork.onPause(activity);
		if (defaultNetwork != null)
			defaultNetwork.onPause(activity);
		if (noOpBannerNetwork != null)
			noOpBannerNetwork.onPause(activity);
		if (extraNetwork != null)
			extraNetwork.onPause(activity);
		if (noOpInterstitialNetwork != null)
			noOpInterstitialNetwork.onPause(activity);
		if (spareNetwork != null)
			spareNetwork.onPause(activity);
		if (noOpAdNetwork != null)
			noOpAdNetwork.onPause(activity);
		if (reserveNetwork != null)
			reserveNetwork.onPause(activity);
	}

	static void onStart() {
	}

	/**
	 * Same null-guarded forwarding, for destroy; the static fields keep their instances
	 * afterwards.
	 */
	static void onDestroy(Activity activity) {
		if (primaryNetwork != null)
			primaryNetwork.onDestroy(activity);
		if (secondaryNetwork != null)
			secondaryNetwork.onDestroy(activity);
		if (backupNetwork != null)
			backupNetwork.onDestroy(activity);
		if (alternateNetwork != null)
			alternateNetwork.onDestroy(activity);
		if (standbyNetwork != null)
			standbyNetwork.onDestroy(activity);
		if (leadBoltNetwork != null)
			leadBoltNetwork.onDestroy(activity);
		if (defaultNetwork != null)
			defaultNetwork.onDestroy(activity);
		if (noOpBannerNetwork != null)
			noOpBannerNetwork.onDestroy(activity);
		if (extraNetwork != null)
			extraNetwork.onDestroy(activity);
		if (noOpInterstitialNetwork != null)
			noOpInterstitialNetwork.onDestroy(activity);
		if (spareNetwork != null)
			spareNetwork.onDestroy(activity);
		if (noOpAdNetwork != null)
			noOpAdNetwork.onDestroy(activity);
		if (reserveNetwork != null)
			reserveNetwork.onDestroy(activity);
	}

	@Override
	public final void resetFallbackIndex() {
		// The next requestFallbackNetwork call then begins its walk at slot 1.
		fallbackIndex = 0;
	}

	@Override
	public final void requestFallbackNetwork(View layout) {
		// A null layout changes nothing, not even the index, because there would be no view to
		// search for the ad layout.
		if (layout != null) {
			// The shared index is advanced before the walk, so repeated requests resume after the
			// slot tried last. From 0 the walk starts at 1, and the following request starts at 2.
			int index = fallbackIndex + 1;
			fallbackIndex = index;

			AnimatedBanner adNetwork;
			// Walk the remaining fallback slots; only the debug build has a network to choose
			while (true) {
				// Past slot 7 no slot is left, so the walk ends with no network.
				if (index > fallbackCount) {
					adNetwork = null;
					break;
				}
				// A slot is taken only when debugEnabled is true and the index is -1. With
				// debugEnabled false, each slot is skipped: starting from 1 the index climbs to 8,
				// and the walk ends with null.
				if (!debugEnabled || index != -1) {
					index++;
					continue;
				}
				// Created on first use and kept in the static field, so later lifecycle calls
				// reach it.
				if (leadBoltNetwork == null) {
					leadBoltNetwork = new LeadBoltAdNetwork();
				}
				adNetwork = leadBoltNetwork;
				break;
			}

			if (adNetwork != null) {
				// Pointing the listener back at this manager lets the chosen network ask for the
				// next fallback if it fails in turn.
				adNetwork.fallbackListener = this;
				adNetwork.isFallback = true;
			}

			if (adNetwork != null) {
				// Looks up the network's own layout inside the given view. If it is not found, the
				// request ends and nothing is shown.
				View adLayout = AdViewUtils.findAdView(layout, adNetwork.getLayoutId());
				if (adLayout != null) {
					adNetwork.onViewInflated(adLayout);
					return;
				}
			}
			return;
		}
	}

}
