/*
 * Polls InitActivity's init task. Once getValue() reports true it calls finishInit; otherwise it
 * reposts activity.pollTask on the activity's handler after 100 ms.
 */
package com.dalralia.android.common.adl.ui.init;

/**
 * Runnable that periodically checks if the initialization task has completed.
 */
class InitCheckRunnable implements Runnable {
    final InitActivity activity;

    InitCheckRunnable(InitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        InitTask task = activity.initTask;

        // With no task set, nothing is reposted and the polling stops.
        if (task != null) {
            boolean initialized = task.getValue();

            if (initialized) {
                activity.finishInit();
            } else {
                activity.handler.postDelayed(activity.pollTask, 100);
            }
        }
    }
}
