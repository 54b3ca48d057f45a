/*
 * Creates a fresh TimeoutTask, stores it in owner.timeoutTask and schedules it on a new Timer to
 * fire once after 60000 ms. The callback and worker are copied from the owner when this thread
 * runs.
 */
package unnamed;

import java.util.Timer;

/* Starts a 60 second timeout for the connection's worker thread */
final class TimerStarter extends Thread {

    private final YahooConnection owner;

    TimerStarter(YahooConnection owner) { this.owner = owner; }

    public final void run() {
        owner.timeoutTask = new TimeoutTask();
        TimeoutTask task = owner.timeoutTask;
        ClientCallback callback = owner.listener;
        Thread worker = owner.workerThread;
        task.timer = new Timer();
        // The callback and worker are assigned after scheduling; the task reads them only when it
        // fires 60 seconds later.
        task.timer.schedule(task, 60000L);
        task.callback = callback;
        task.worker = worker;
    }
}
