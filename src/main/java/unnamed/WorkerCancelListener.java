/*
 * Lets the user cancel a background job from a progress screen. Only the cancel command has an
 * effect: it interrupts the chat screen's worker thread, shows the previous screen and closes the
 * streams of the last connection.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class WorkerCancelListener implements CommandListener {

    private final ItemCanvas previousScreen;
    private final ChatScreen owner;

    WorkerCancelListener(ChatScreen owner, ItemCanvas previousScreen) {
        this.owner = owner;
        this.previousScreen = previousScreen;
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == ChatScreen.cancelCommand) {
            owner.workerThread.interrupt();
            Midlet.SetDisplay(previousScreen);
            YahooConnection.lastConnection.closeStreams();
        }
    }

}
