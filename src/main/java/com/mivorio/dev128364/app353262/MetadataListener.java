/*
 * Receives a stream's title and name when StreamMetadataTask finishes.
 */
package com.mivorio.dev128364.app353262;

public interface MetadataListener {	
	public void onStreamMetadata(String title, String streamName);	
}
