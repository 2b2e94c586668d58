/*
 * Runnable that calls fetchStream on the AudioService it holds whenever it runs.
 */
package com.mivorio.dev128364.app353262;

final class ServiceRunnable implements Runnable {

    final AudioService service;

    ServiceRunnable(final AudioService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.fetchStream();
    }
}
