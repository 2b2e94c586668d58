/*
 * Generic Binder holding one service reference, fixed at construction and returned as-is by
 * getService.
 */
package com.mivorio.dev128364.app353262;

import android.os.Binder;

/** Binder that hands a bound client the local service instance. */
public class ServiceBinder<T> extends Binder {
    private final T service;

    public ServiceBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
