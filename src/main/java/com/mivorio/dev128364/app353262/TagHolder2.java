/*
 * Holds one shared PrivateConstructorTag2, created when this class is first initialized.
 */
package com.mivorio.dev128364.app353262;

final class TagHolder2 {

    public static final PrivateConstructorTag2 tag = new PrivateConstructorTag2((byte) 0);
}
