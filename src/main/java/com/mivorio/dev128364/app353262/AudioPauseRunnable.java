/*
 * Deferred task that calls stopStream on the service with the name captured at construction.
 */
package com.mivorio.dev128364.app353262;

final class AudioPauseRunnable implements Runnable {

    final AudioService service;
    final String name;

    AudioPauseRunnable(AudioService service, String name) {
        this.service = service;
        this.name = name;
    }

    @Override
    public final void run() {
        service.stopStream(name);
    }
}
