package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Cancel on the wait screen of adding a contact: stops the worker, shows the add-contact form
 * again and closes the connection.
 */
final class LoginCommandListener implements CommandListener {

    private final AccountAddListener listener;

    LoginCommandListener(AccountAddListener listener) {
        this.listener = listener;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == ChatScreen.cancelCommand) {
            AccountAddListener.getOwner(listener).workerThread.interrupt();
            Midlet.SetDisplay(AccountAddListener.getForm(listener));
            YahooConnection.lastConnection.closeStreams();
        }
    }
}
