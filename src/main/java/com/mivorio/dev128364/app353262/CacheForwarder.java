/*
 * Relays each cache status change to AudioCacheService. It broadcasts the change first, then
 * passes it to the service's listener when one is set.
 */
package com.mivorio.dev128364.app353262;

final class CacheForwarder implements CacheListener {

    final AudioCacheService service;

    CacheForwarder(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public final void onStatusChanged(String name, CacheStatus state) {
        service.broadcastStatusChange(name, state);
        if (service.listener != null) {
            service.listener.onStatusChanged(name, state);
        }
    }
}
