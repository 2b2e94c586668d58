/*
 * Holds a fixed list of lower-case MIME strings without parameters such as charset. The list is
 * wrapped as unmodifiable, so adding to or removing from types throws
 * UnsupportedOperationException.
 */
package com.mivorio.dev128364.app353262;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Audio and playlist MIME types.
 * StreamMetadataTask does not scan a response of one of these types for ICY header lines.
 */
final class AudioContentTypes {

    static final List<String> types = Collections.unmodifiableList(Arrays.asList("audio/mpeg", "audio/mp3", "audio/mp4",
            "audio/aac", "audio/aacp", "audio/ogg", "audio/flac", "audio/wav", "audio/x-wav",
            "audio/x-ms-wma", "audio/x-mpegurl", "audio/x-scpls"));

    private AudioContentTypes() {
    }
}
