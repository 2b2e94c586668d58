/*
 * Makes the same relay as for the store, reached through a loader receiver. Each status change is
 * broadcast by the receiver's service and then passed to that service's listener, if one is set.
 */
package com.mivorio.dev128364.app353262;

final class CacheLoaderForwarder implements CacheListener {

    final AudioCacheService.AudioCacheLoaderReceiver receiver;

    CacheLoaderForwarder(AudioCacheService.AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onStatusChanged(String name, CacheStatus state) {
        receiver.service.broadcastStatusChange(name, state);
        if (receiver.service.listener != null) {
            receiver.service.listener.onStatusChanged(name, state);
        }
    }
}
