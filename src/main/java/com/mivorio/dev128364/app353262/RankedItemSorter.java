package com.mivorio.dev128364.app353262;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scores apps by recorded usage and sorts appRanks in place.
 */
final class RankedItemSorter implements ItemsLoadedCallback {
	final AudioItemList items;

	private RankedItemSorter(AudioItemList items) {
		this.items = items;
		rankByPackage = new HashMap();
	}

	RankedItemSorter(AudioItemList items, byte unused) {
		this(items);
	}

	private final Map<String, AppRank> rankByPackage;
	
	@Override
	public final void onItemsLoaded(java.util.List<AppRank> appRanks, java.util.List<UsageEvent> usageRecords) {
		// fill the map with ranking entries
		rankByPackage.clear();
		// Scores are reset on each call, so earlier results never accumulate.
		final int c = appRanks.size();
		for (int i = 0; i < c; ++i) {
			AppRank rank = appRanks.get(i);
			rank.score = 0.0f; // reset the score
			// If a package name appears twice, only the last rank is kept and scored.
			rankByPackage.put(rank.info.activityInfo.packageName, rank);
		}

		// loop backwards through the usage records and compute a ranking
		float curScale = 1.0f;
		// Records at the end get the most weight. For example, three matching records of weight 1
		// score 1 + 0.95 + 0.9025 = 2.8525.
		for (int i = usageRecords.size() - 1; i >= 0; --i) {
			final UsageEvent record = usageRecords.get(i);
			final AppRank rank = rankByPackage.get(record.component.getPackageName());
			if (rank != null) {
				rank.score += curScale * record.weight;
				// The scale decays only on matched records, so unknown packages use up no weight.
				curScale *= 0.95f; // the next result less weight than the last (5% decay per usage)
			}
		}

		// sort the final array
		Collections.sort(appRanks);
	}
}
