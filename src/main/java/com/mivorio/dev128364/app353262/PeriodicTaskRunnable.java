package com.mivorio.dev128364.app353262;

final class PeriodicTaskRunnable implements Runnable {

    final PeriodicTask owner;

    PeriodicTaskRunnable(final PeriodicTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.task != null) {
            owner.task.run();

            // Reposts itself after each run. A null task ends the chain without rescheduling.
            owner.handler.postDelayed(owner.repeatRunnable, owner.intervalMs);
        }
    }
}
