/*
 * Empty interface with no members to implement.
 */
package com.mivorio.dev128364.app353262;

public interface ImageOptions {
}
