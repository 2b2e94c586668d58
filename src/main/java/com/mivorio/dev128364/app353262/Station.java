/*
 * Immutable tag record, built only through StationBuilder, whose setters keep every field
 * non-null. EMPTY is one shared instance, so callers detect a failed read with ==.
 */
package com.mivorio.dev128364.app353262;

/**
 * Tags of one audio file. Every field is non-null; a missing tag is "".
 */
public final class Station {

    /**
     * Built from a fresh builder, so every field holds the builder's defaults.
     */
    private static final Station EMPTY = new StationBuilder().build();

    final String title;
    final String artist;
    final String album;
    final String year;
    final String duration;
    final String genre;

    Station(StationBuilder b) {
        title = b.title;
        artist = b.artist;
        album = b.album;
        year = b.year;
        duration = b.duration;
        genre = b.genre;
    }

    /**
     * The shared result of a failed read, compared by reference.
     */
    public static Station empty() {
        return EMPTY;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    /**
     * The title, used as the now-playing id.
     */
    public String getMediaId() {
        // Returns the same value as getTitle, so two stations with equal titles share an id.
        return title;
    }
}
