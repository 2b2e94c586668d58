/*
 * Deferred task that calls startStream on the service with the name captured at construction.
 */
package com.mivorio.dev128364.app353262;

final class AudioPlayRunnable implements Runnable {

    final AudioService service;
    final String name;

    AudioPlayRunnable(AudioService service, String name) {
        this.service = service;
        this.name = name;
    }

    @Override
    public final void run() {
        service.startStream(name);
    }
}
