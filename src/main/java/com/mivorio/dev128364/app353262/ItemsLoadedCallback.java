package com.mivorio.dev128364.app353262;

import java.util.List;

/**
 * Receives both loaded lists together in a single call.
 */
public interface ItemsLoadedCallback {
    /**
     * Called when items have been loaded.
     */
    void onItemsLoaded(List<AppRank> rankList, List<UsageEvent> eventList);
}
