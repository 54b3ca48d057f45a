/*
 * Cancel handler for the contact refresh progress screen. It interrupts the refresher owner's
 * worker thread, returns to the refresher's return screen and closes the streams of the last
 * connection. Other commands do nothing.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class RefreshCancelListener implements CommandListener {
    private final ContactsRefresher owner;

    RefreshCancelListener(ContactsRefresher owner) {
        super();
        this.owner = owner;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if(command == ChatScreen.cancelCommand) {
            ContactsRefresher.getOwner(this.owner).workerThread.interrupt();
            Midlet.SetDisplay(ContactsRefresher.getReturnScreen(this.owner));
            YahooConnection.lastConnection.closeStreams();
        }
    }
}
