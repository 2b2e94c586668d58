package com.mivorio.dev128364.app353262;

/**
 * Cubic ease-out, starting at 0 and reaching change at duration.
 */
public final class EaseOutCubic {
    public static float easeOut(final float time, final float change, final float duration) {
        // At time 0, t is -1 and the result is 0. At duration the result is change. Halfway, t is
        // -0.5 and the result is 0.875 times change.
        final float t = time / duration - 1.0f;
        return (t * (t * t) + 1.0f) * change + 0.0f;
    }
}
