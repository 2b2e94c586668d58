/*
 * Runs a Runnable over and over on the constructing thread's Handler, every intervalMs (500 ms)
 * after start. A PeriodicTaskRunnable reposts itself on each run, and stop removes any pending
 * post.
 */
package com.mivorio.dev128364.app353262;

import android.os.Handler;

public final class PeriodicTask {

    Handler handler;
    int intervalMs = 500;
    Runnable task;
    Runnable repeatRunnable;
    private boolean running;

    public PeriodicTask(final Runnable task) {
        if (task != null) {
            this.task = task;

            repeatRunnable = new PeriodicTaskRunnable(this);
        }

        // The Handler binds to the constructing thread's Looper, and every run happens on that
        // thread.
        handler = new Handler();
    }

    public final void start() {
        if (!running) {
            // The first run comes one interval after start, not at once. The running flag stops a
            // second start from creating a second chain.
            handler.postDelayed(repeatRunnable, intervalMs);
            running = true;
        }
    }

    public final void stop() {
        handler.removeCallbacks(repeatRunnable);
        running = false;
    }
}
