/*
 * Holds one shared PrivateConstructorTag, created when this class is first initialized.
 */
package com.mivorio.dev128364.app353262;

final class TagHolder {

    public static final PrivateConstructorTag tag = new PrivateConstructorTag((byte) 0);
}
