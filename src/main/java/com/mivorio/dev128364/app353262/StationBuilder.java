/*
 * Mutable builder whose setters replace null with the empty string and return this for chaining.
 * build hands the builder to Station's constructor, which copies the current fields into a new
 * Station. A builder can therefore be reused, and later changes to it do not affect stations
 * already built.
 */
package com.mivorio.dev128364.app353262;

/**
 * Builds a Station from raw tag values; a null value is kept as "".
 */
public final class StationBuilder {

    /**
     * These fields are package-private so Station's constructor can read them directly.
     */
    String title = "";
    String artist = "";
    String album = "";
    String year = "";
    String duration = "";
    String genre = "";

    private static String value(String s) {
        return s != null ? s : "";
    }

    public StationBuilder setTitle(String s) {
        title = value(s);
        return this;
    }

    public StationBuilder setArtist(String s) {
        artist = value(s);
        return this;
    }

    public StationBuilder setAlbum(String s) {
        album = value(s);
        return this;
    }

    public StationBuilder setYear(String s) {
        year = value(s);
        return this;
    }

    public StationBuilder setDuration(String s) {
        duration = value(s);
        return this;
    }

    public StationBuilder setGenre(String s) {
        genre = value(s);
        return this;
    }

    public Station build() {
        return new Station(this);
    }
}
