/*
 * Key-addressed store for cached audio entries. It holds string, int, boolean and CacheStatus
 * values for each key, along with a cache directory path, and accepts CacheListener registrations.
 */
package com.mivorio.dev128364.app353262;

public interface AudioCacheStore {

    public boolean hasEntry(String key);

    public String getCacheDirPath();

    public String getKey(String key);

    public String getString(String key);

    public String getPath(String key);

    public boolean isLocked(String key);

    public int getInt(String key);

    public CacheStatus getState(String key);

    public CacheItem getCacheItem(String key);

    public void addListener(CacheListener listener);

    public void setInt(String key, int value);

    public void setState(String key, CacheStatus state);

    /**
     * Sets an int value and a state for one key in a single call.
     */
    public void setStateWithValue(String key, int value, CacheStatus state);

    public void setString(String key, String value);

    public void setBoolean(String key, boolean value);
}
