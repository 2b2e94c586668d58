/*
 * Holds a stream's title and name, which start empty rather than null.
 */
package com.mivorio.dev128364.app353262;

final class StreamMetadata {
	String streamTitle;
	String streamName;
	
	public StreamMetadata() {
		this.streamTitle = "";
		this.streamName = "";
	}
}
