/*
 * Holds one read-only list of six video MIME types; add or remove on it throws
 * UnsupportedOperationException, and the class cannot be instantiated.
 */
package com.mivorio.dev128364.app353262;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Video MIME types.
 * StreamMetadataTask does not scan a response of one of these types for ICY header lines.
 */
final class VideoContentTypes {

    static final List<String> types = Collections.unmodifiableList(Arrays.asList("video/mp4", "video/3gpp", "video/webm",
            "video/mpeg", "video/quicktime", "video/x-flv"));

    private VideoContentTypes() {
    }
}
