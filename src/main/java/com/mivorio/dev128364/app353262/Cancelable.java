/*
 * Single-method contract for cancelling work, optionally interrupting it while it runs.
 */
package com.mivorio.dev128364.app353262;

/**
 * @see CancelableTask
 */
public interface Cancelable {
    boolean cancel(final boolean mayInterruptIfRunning);
}
