/*
 * Pairs an image URL with the callback that AsyncImageLoader queues for it.
 */
package com.mivorio.dev128364.app353262;

final class LoadRequest {
	final AsyncImageLoader loader;
	public String url;
	public UrlDrawableCallback callback;
	LoadRequest(AsyncImageLoader loader) {
		this.loader = loader;
	}
}
