/*
 * Read-only list of common image MIME types; unmodifiableList makes any attempt to change it throw
 * UnsupportedOperationException.
 */
package com.mivorio.dev128364.app353262;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Image MIME types.
 * StreamMetadataTask does not scan a response of one of these types for ICY header lines.
 */
final class ImageContentTypes {

    static final List<String> types = Collections.unmodifiableList(Arrays.asList("image/jpeg", "image/png", "image/gif",
            "image/bmp", "image/webp"));

    private ImageContentTypes() {
    }
}
