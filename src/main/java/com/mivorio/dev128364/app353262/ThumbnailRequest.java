/*
 * One queued icon load: the icon index and the callback that receives its drawable.
 */
package com.mivorio.dev128364.app353262;

final class ThumbnailRequest {

    public DrawableCallback callback;
    public int index;
    final ThumbnailLoader owner;

    private ThumbnailRequest(ThumbnailLoader tl) {
        owner = tl;
    }

    ThumbnailRequest(ThumbnailLoader tl, byte b) {
        this(tl);
    }
}
