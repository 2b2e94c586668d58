/*
 * Tracks the binding to the cache service for an AudioService. On connect it unwraps the binder
 * and stores the cache service and a bound flag on that AudioService, and on disconnect it clears
 * both.
 */
package com.mivorio.dev128364.app353262;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {

    final AudioService service;

    CacheServiceConnection(final AudioService service) {
        this.service = service;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder binder) {
        // The binder must be a ServiceBinder, or this cast throws ClassCastException.
        ServiceBinder cacheBinder = (ServiceBinder)binder;
        service.cacheService = (AudioCacheService)cacheBinder.getService();
        service.cacheBound = true;
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        service.cacheBound = false;
        service.cacheService = null;
    }
}
