package com.mivorio.dev128364.app353262;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Audio MIME types (matched as prefixes).
 * StreamMetadataTask does not scan a response of one of these types for ICY header lines.
 */
final class AudioContentTypes {

    static final List<String> types = Collections.unmodifiableList(Arrays.asList("audio/"));

    private AudioContentTypes() {
    }
}
