/*
 * Callback for a change in the CacheStatus of one cache key.
 */
package com.mivorio.dev128364.app353262;

public interface CacheListener {

    public void onStatusChanged(String key, CacheStatus state);
}
