/*
 * Mutable builder for AudioItem. Its fields start as empty strings, a zero duration and a URI
 * source type, and they can be copied from an existing item. build passes them to the AudioItem
 * constructor.
 */
package com.mivorio.dev128364.app353262;

public final class AudioItemBuilder {

    String name = "";
    String mediaId = "";
    String artist = "";
    DataSource sourceType = DataSource.URI;
    String album = "";
    String albumArt = "";
    String genre = "";
    int duration = 0;
    String uri = "";
    String description = "";
    String date = "";
    String year = "";

    public AudioItemBuilder() {
    }

    public AudioItemBuilder(AudioItem item) {
        // A null item, as the stream listeners may pass before anything plays, keeps the defaults.
        if (item == null) {
            return;
        }
        name = item.name;
        mediaId = item.mediaId;
        artist = item.artist;
        sourceType = item.sourceType;
        album = item.album;
        albumArt = item.albumArt;
        genre = item.genre;
        duration = item.duration;
        uri = item.uri;
        description = item.description;
        date = item.date;
        year = item.year;
    }

    public final AudioItem build() {
        // Each call creates a new AudioItem from the current field values, so one builder can
        // produce several items.
        return new AudioItem(this, (byte) 0);
    }
}
