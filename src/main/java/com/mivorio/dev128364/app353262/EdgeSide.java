/*
 * Marks no edge, the left edge or the right edge.
 */
package com.mivorio.dev128364.app353262;

enum EdgeSide {
	NONE,
	LEFT,
	RIGHT;
}
