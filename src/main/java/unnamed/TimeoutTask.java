/*
 * When it fires, interrupts the worker, waits one second, then calls callback.handleTimeout.
 * cancelTimer stops both the timer and this task, ignoring failures, for example when timer is
 * still null.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

final class TimeoutTask extends TimerTask {

    Timer timer;
    ClientCallback callback;
    public Thread worker;

    public final void cancelTimer()
    {
        try { timer.cancel(); }
        catch (Exception ex) {}
        try { this.cancel(); }
        catch (Exception ex) {}
    }

    public final void run()
    {
        // A null worker is tolerated because the exception is caught, and the timeout is still
        // reported.
        try { worker.interrupt(); }
        catch (Exception ex) {}
        try { Thread.sleep(1000L); }
        catch (InterruptedException ex) {}
        callback.handleTimeout();
    }

}
