/*
 * Holds a read-only list of MIME types that callers compare a response's content type against;
 * unmodifiableList makes any add or remove throw UnsupportedOperationException.
 */
package com.mivorio.dev128364.app353262;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Document and archive MIME types.
 * StreamMetadataTask does not scan a response of one of these types for ICY header lines.
 */
final class ExcludedContentTypes {

    static final List<String> types = Collections.unmodifiableList(Arrays.asList("text/html", "text/xml", "text/css",
            "application/xml", "application/xhtml+xml", "application/json", "application/pdf",
            "application/zip"));

    private ExcludedContentTypes() {
    }
}
