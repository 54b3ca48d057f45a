package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class ConnectionCancelListener implements CommandListener {
    private final CancelLoadListener owner;

    ConnectionCancelListener(CancelLoadListener owner) {
        this.owner = owner;
    }

    /**
     * Called by a Displayable to notify a command has been invoked.
     *
     * @param c    the Command that was invoked
     * @param disp the Displayable where the command was invoked
     * @see CommandListener#commandAction(Command, Displayable)
     */
    public final void commandAction(Command c, Displayable disp) {
        // Only the cancel command is handled. It interrupts the owner's worker thread, returns to
        // the previous screen and pings the last connection.
        if (c == ChatScreen.cancelCommand) {
            CancelLoadListener.getOwner(this.owner).workerThread.interrupt();
            Midlet.SetDisplay(CancelLoadListener.getCanvas(this.owner));
            YahooConnection.lastConnection.closeStreams();
        }

    }
}
