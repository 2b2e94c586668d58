/*
 * Second marker object, built the same way, with only the package-private byte constructor usable.
 */
package com.mivorio.dev128364.app353262;

public final class PrivateConstructorTag2 {

    private PrivateConstructorTag2() {
    }

    PrivateConstructorTag2(byte b) {
        this();
    }
}
