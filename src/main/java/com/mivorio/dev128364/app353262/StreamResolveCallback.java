/*
 * Handles a resolved stream source. A null or empty source, or an offline one, shows an error.
 * Otherwise, when not caching, it schedules the stop runnable, gives up audio focus, marks the
 * player Stopped and reports the stop; while caching it shows the access error.
 */
package com.mivorio.dev128364.app353262;

final class StreamResolveCallback implements StreamSourceListener {

    final AudioService service;

    StreamResolveCallback(final AudioService service) {
        this.service = service;
    }

    @Override
    public final void onStreamResolved(final StreamSource source) {
        if (source == null || source == StreamSource.empty()) {
            service.showError(service.getString(R.string.error_accessing_audio_file));
        } else {
            if (source.isOffline()) {
                service.showError(service.getString(R.string.shoutcast_stream_offline));
            } else {
                if (!service.isCaching) {
                    // Only the stop runnable is delayed by 100 ms. Focus, state and the stop
                    // callback change at once.
                    service.handler.postDelayed(service.stopRunnable, 100L);
                    service.abandonFocus();
                    service.state = PlayerState.Stopped;

                    service.onPlaybackStopped();
                } else {
                    service.showError(service.getString(R.string.error_accessing_audio_file));
                }
            }
        }
    }
}
