package com.mivorio.dev128364.app353262;

final class PeriodicTaskRunnable implements Runnable {

    final PeriodicTask owner;

    PeriodicTaskRunnable(final PeriodicTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.task != null) {
            // Reposts itself before each run, so a stop called by the task removes the next run.
            // A null task ends the chain without rescheduling.
            owner.handler.postDelayed(owner.repeatRunnable, owner.intervalMs);

            owner.task.run();
        }
    }
}
