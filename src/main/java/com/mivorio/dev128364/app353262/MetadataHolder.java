/*
 * Mutable metadata record owned by an ExcludedContentTypes. Title, artist, album and genre start
 * as empty strings, and the picture list starts empty.
 */
package com.mivorio.dev128364.app353262;

import java.util.ArrayList;
import java.util.List;

final class MetadataHolder {

    String title;
    String artist;
    String album;
    String genre;
    List<String> pictures;
    final ExcludedContentTypes owner;

    private MetadataHolder(ExcludedContentTypes owner) {
        this.owner = owner;
        title = "";
        artist = "";
        album = "";
        genre = "";
        pictures = new ArrayList<String>();
    }

    /**
     * Package-visible route to the private constructor; the byte is ignored.
     */
    MetadataHolder(ExcludedContentTypes owner, byte b) {
        this(owner);
    }

}
