/*
 * Handles a resolved stream source for AudioService. If the result is missing, empty or has no
 * media id, it stops the fallback stream when one is set. Otherwise it replaces the current item's
 * media id when that id differs, refreshes the title and notification, and schedules the stream
 * with a delay chosen by connectivity.
 */
package com.mivorio.dev128364.app353262;

final class AudioMediaListener implements StreamSourceListener {

    final AudioService service;

    AudioMediaListener(AudioService service) {
        this.service = service;
    }

    @Override
    public final void onStreamResolved(StreamSource source) {
        // Reported first, so the service learns that resolving ended even on the stop paths below.
        this.service.onResolveFinished();
        if (source == null || source == StreamSource.empty()) {
            if (this.service.fallbackStream != null) {
                this.service.stopStream(this.service.fallbackStream.getUri());
            }
        }
        else {
            final String mediaId = source.getMediaId();
            if (!(mediaId == null || mediaId.equals(""))) {
                // The current item is rebuilt only when the media id changed. Its other fields are
                // copied, so only the id is replaced; a null current item starts from the builder
                // defaults.
                if (service.currentItem == null || !mediaId.equals(service.currentItem.getMediaId())) {
                    AudioItemBuilder builder = service.currentItem != null
                            ? new AudioItemBuilder(service.currentItem) : new AudioItemBuilder();
                    builder.mediaId = mediaId;
                    service.currentItem = builder.build();
                    this.service.applyItem(this.service.getCurrentTitle());
                    this.service.updateNotification();
                }
                // A connected device gets the connected delay and any other device gets the
                // default delay. The schedule runs even when the item was unchanged.
                final long delay = ConnectivityChecker.isConnected(service)
                        ? AudioService.STREAM_DELAY_CONNECTED : AudioService.STREAM_DELAY_DEFAULT;
                this.service.scheduleStream(this.service.currentItem.getTitle(), delay);
                return;
            }
            if (this.service.fallbackStream != null) {
                this.service.stopStream(this.service.fallbackStream.getUri());
            }
        }
    }
}
