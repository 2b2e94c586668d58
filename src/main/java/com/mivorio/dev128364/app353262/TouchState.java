package com.mivorio.dev128364.app353262;

/**
 * Holds two static counters, nextId and lastId, both starting at zero.
 */
public final class TouchState {
	static int nextId = 0;
	static int lastId = 0;
}
