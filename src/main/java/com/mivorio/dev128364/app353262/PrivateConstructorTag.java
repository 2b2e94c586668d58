/*
 * Marker object whose instances can only be created through the package-private byte constructor.
 */
package com.mivorio.dev128364.app353262;

public final class PrivateConstructorTag {

    private PrivateConstructorTag() {
    }

    PrivateConstructorTag(byte b) {
        this();
    }
}
