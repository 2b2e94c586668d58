/*
 * Only two constants exist, so a two-way branch over them is exhaustive.
 */
package com.mivorio.dev128364.app353262;

/**
 * The way a banner slides out of view: UP or DOWN by its own height.
 */
public enum ScrollDirection {
	UP,
	DOWN;
}
