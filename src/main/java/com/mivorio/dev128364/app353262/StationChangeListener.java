/*
 * When station metadata arrives, copies the current item with the station's media id, applies the
 * current title and updates the notification, then always refreshes the station.
 */
package com.mivorio.dev128364.app353262;

final class StationChangeListener implements StationListener {

    final AudioService service;

    StationChangeListener(final AudioService service) {
        this.service = service;
    }

    @Override
    public final void onMetadataLoaded(final Station station) {
        // The empty sentinel is compared by reference, so it is skipped just like null.
        if (station != null && station != Station.empty()) {
            AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
            builder.mediaId = station.getMediaId();
            service.currentItem = builder.build();
            service.applyItem(service.getCurrentTitle());

            service.updateNotification();
        }

        // Runs even when the station was null or empty.
        service.refreshStation();
    }
}
