/*
 * Handles the result of deleting a cached file. On success it clears the key's boolean flag, marks
 * the key READY and broadcasts the deletion. On failure it leaves the cache entry untouched and
 * broadcasts an error.
 */
package com.mivorio.dev128364.app353262;

final class DeleteCallback implements DeleteResultListener {

    final String key;
    final String path;
    final AudioCacheService service;

    DeleteCallback(AudioCacheService service, String key, String path) {
        this.service = service;
        this.key = key;
        this.path = path;
    }

    @Override
    public final void onDeleteResult(boolean deleted) {
        if (deleted) {
            service.cache.setBoolean(key, false);
            service.cache.setState(key, CacheStatus.READY);
            service.broadcastDeleted(key, path);
        }
        else {
            // The error text comes from a string resource with the file path filled in.
            service.broadcastErrorMessage(key, service.getString(R.string.unable_to_delete_file, path));
        }
    }
}
