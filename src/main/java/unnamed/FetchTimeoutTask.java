/*
 * Timer task that, when it fires, closes the HTTP connection it was given, if any, and ignores
 * close errors. It then cancels the pending request through HttpFetcher.
 */
package unnamed;

import java.io.IOException;
import java.util.TimerTask;

import javax.microedition.io.HttpConnection;

final class FetchTimeoutTask extends TimerTask {
    private HttpConnection connection;

    /**
     * Closes the connection, if any, and cancels the pending request.
     *
     * @see TimerTask#run()
     */
    public final void run() {
        if (this.connection != null) {
            try {
                this.connection.close();
            } catch (IOException e) {
            }
        }

        HttpFetcher.cancelRequest();
    }

    /**
     * Without a connection, running the task only cancels the request.
     */
    public FetchTimeoutTask() {
    }

    public FetchTimeoutTask(HttpConnection connection) {
        this.connection = connection;
    }
}
