/*
 * Handles each stream metadata callback. It takes a label from streamTitle or, failing that,
 * streamArtist, and rebuilds the current item and notification only when the label differs from
 * the current media id. It then schedules the next metadata request. Connectivity picks the delays
 * and retry limit. A usable title leads to a retryCount reset, while a missing title increments
 * it, and requests stop once it reaches the limit.
 */
package com.mivorio.dev128364.app353262;

final class StreamUpdateListener implements MetadataListener {

    final AudioService service;

    StreamUpdateListener(final AudioService service) {
        this.service = service;
    }

    @Override
    public final void onStreamMetadata(final String streamTitle, final String streamArtist) {

        boolean hasTitle = false;
        long delay;
        boolean connected = ConnectivityChecker.isConnected(service);
        // The retry limit, like the delays below, is chosen by whether the service is connected
        // now.
        int maxRetry = connected
                ? AudioService.CONNECTED_MAX_RETRIES
                : AudioService.DISCONNECTED_MAX_RETRIES;

        if (connected) {
            delay = AudioService.CONNECTED_DELAY;
        } else {
            delay = AudioService.DISCONNECTED_DELAY;
        }

        // Poll at most every 10 seconds
        if (delay < 10000L) {
            // A shorter constant is raised, so a 5000 ms delay becomes 10000 ms.
            delay = 10000L;
        }

        // An empty title or "unspecified", in any letter case, counts as no title.
        if (streamTitle != null
                && !"".equals(streamTitle)
                && !"unspecified".equalsIgnoreCase(streamTitle)) {
            hasTitle = true;

            if (service.currentItem == null
                    || !streamTitle.equals(service.currentItem.getMediaId())) {
                AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                builder.mediaId = streamTitle;
                service.currentItem = builder.build();
                service.applyItem(service.getCurrentTitle());

                service.updateNotification();
            }

            // Stream info is refreshed only when a usable title arrived, even if it matched the
            // current one.
            service.refreshStreamInfo();
        }

        if (!hasTitle) {
            if (streamArtist != null
                    && !"".equals(streamArtist)
                    && !"unspecified".equalsIgnoreCase(streamArtist)) {
                if (service.currentItem == null
                        || !streamArtist.equals(service.currentItem.getMediaId())) {
                    AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                    builder.mediaId = streamArtist;
                    service.currentItem = builder.build();
                    service.applyItem(service.getCurrentTitle());

                    service.updateNotification();
                }
            }

            // The artist path still counts as a failed attempt, because only a title avoids this
            // increment.
            service.retryCount++;

            if (connected) {
                delay = AudioService.CONNECTED_RETRY_DELAY;
            } else {
                delay = AudioService.DISCONNECTED_RETRY_DELAY;
            }

            // Retry at least once a minute
            if (delay > 60000L) {
                // A retry delay of 90000 ms becomes 60000 ms, while 30000 ms stays as it is.
                delay = 60000L;
            }
        }

        // Any pending request is cancelled before the next one is scheduled, so at most one stays
        // queued.
        service.cancelPending();

        // The limit is checked before any reset below. With a limit of 3 and retryCount already at
        // 3, even a title schedules nothing here, and the count is then reset to 0.
        if (service.retryCount < maxRetry) {
            service.requestMetadata(service.currentItem.getUri(), delay);
        }

        // Only a title resets the count, so polls without one stop at the retry limit.
        if (hasTitle) {
            service.resetRetryCount();
        }
    }
}
