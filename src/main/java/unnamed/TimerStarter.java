package unnamed;

import java.util.Timer;

/* Starts a 60 second timeout for the connection's worker thread */
final class TimerStarter extends Thread {

    private final YahooConnection owner;

    TimerStarter(YahooConnection owner) { this.owner = owner; }

    public final void run() {
        owner.profile = new TimeoutTask();
        TimeoutTask t1 = owner.profile;
        ClientCallback c1 = owner.listener;
        Thread t2 = owner.workerThread;
        t1.timer = new Timer();
        // Runs the task once after 60 seconds; callback and worker are set afterwards, well within
        // that delay.
        t1.timer.schedule(t1, 60000L);
        t1.callback = c1;
        t1.worker = t2;
    }
}
