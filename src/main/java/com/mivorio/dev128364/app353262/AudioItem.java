/*
 * Carries one track's metadata and address and answers how it may be played: from the app's
 * assets, from a local source, as a live stream, or as a remote http(s) file that can be
 * downloaded. Parcelling writes every field in declaration order, and the Parcel constructor reads
 * them back the same way. Identity goes by URI only, which AudioService uses to tell whether a
 * requested track is the one already loaded.
 */
package com.mivorio.dev128364.app353262;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. Immutable; AudioItemBuilder makes changed copies.
 */
public final class AudioItem implements Parcelable {

    public static final Parcelable.Creator CREATOR = new AudioItemCreator();

    /**
     * Built once from the builder's defaults and shared by every caller of empty().
     */
    private static final AudioItem EMPTY = new AudioItemBuilder().build();

    /** The title. */
    final String name;
    /** The live now-playing id (stream title). */
    final String mediaId;
    final String artist;
    final DataSource sourceType;
    final String album;
    final String albumArt;
    final String genre;
    /** Seconds. */
    final int duration;
    /** Remote address, device path, or path under the playlist's asset folder. */
    final String uri;
    final String description;
    /** Publication date as the feed gives it (RFC 822). */
    final String date;
    final String year;

    AudioItem(AudioItemBuilder builder, byte dummy) {
        name = builder.name;
        mediaId = builder.mediaId;
        artist = builder.artist;
        sourceType = builder.sourceType;
        album = builder.album;
        albumArt = builder.albumArt;
        genre = builder.genre;
        duration = builder.duration;
        uri = builder.uri;
        description = builder.description;
        date = builder.date;
        year = builder.year;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a new field must be
     * added at the same place in both.
     */
    AudioItem(Parcel in, byte dummy) {
        name = in.readString();
        mediaId = in.readString();
        artist = in.readString();
        sourceType = DataSource.fromString(in.readString());
        album = in.readString();
        albumArt = in.readString();
        genre = in.readString();
        duration = in.readInt();
        uri = in.readString();
        description = in.readString();
        date = in.readString();
        year = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(mediaId);
        out.writeString(artist);
        // The enum travels by name and comes back through DataSource.fromString.
        out.writeString(sourceType.name());
        out.writeString(album);
        out.writeString(albumArt);
        out.writeString(genre);
        out.writeInt(duration);
        out.writeString(uri);
        out.writeString(description);
        out.writeString(date);
        out.writeString(year);
    }

    /** One shared item with every field at its default. */
    static AudioItem empty() {
        return EMPTY;
    }

    /** Null-safe: two nulls are the same, otherwise both must match. */
    static boolean isSameItem(AudioItem a, AudioItem b) {
        // a == b covers two nulls; a null a with a non-null b is false, and a non-null a with a
        // null b is false through matches.
        return a == b || (a != null && a.matches(b));
    }

    /** Same address. */
    boolean matches(AudioItem other) {
        // Only the URI counts, so two items with different titles at the same address match;
        // AudioService relies on this to tell whether a paused track is the one requested.
        return other != null && uri.equals(other.uri);
    }

    String getUri() {
        return uri;
    }

    DataSource getType() {
        return sourceType;
    }

    String getTitle() {
        return name;
    }

    String getDescription() {
        return description;
    }

    String getDate() {
        return date;
    }

    int getDuration() {
        return duration;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }

    String getMediaId() {
        return mediaId;
    }

    boolean isAsset() {
        return sourceType == DataSource.ASSET;
    }

    boolean isLocal() {
        return sourceType.isLocal();
    }

    boolean isLiveStream() {
        return sourceType.isLiveStream();
    }

    /** A remote file that can be fetched into the cache. */
    boolean isDownloadable() {
        return sourceType == DataSource.URI && !isStreamOnly();
    }

    /** Reachable only by a streaming protocol (rtsp, mms...), so never downloaded. */
    boolean isStreamOnly() {
        return !sourceType.isLocal() && !uri.startsWith("http://") && !uri.startsWith("https://");
    }
}
