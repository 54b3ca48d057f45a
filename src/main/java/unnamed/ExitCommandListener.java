/*
 * Handles the exit confirmation. Yes shows an exit progress message, starts the session logout
 * and, while still connected, stops the connection loop, cancels the session timeout timer and
 * destroys the MIDlet. Any other command returns to the previous screen.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class ExitCommandListener implements CommandListener {
    private final Displayable previous;
    private final ChatScreen owner;

    ExitCommandListener(ChatScreen owner, Displayable previous) {
        super();
        this.owner = owner;
        this.previous = previous;
    }

    public final void commandAction(Command command, Displayable displayable) {
        // The app is only destroyed if the session is still connected after startLogout; any
        // exception is swallowed and the app stays open.
        if(command == ChatScreen.yesCommand) {
            try {
                owner.showProgress(Localization.getText("exit_program"));
                this.owner.session.startLogout();
                if(this.owner.session.connected) {
                    // The static running flag is cleared and the timer cancelled before
                    // notifyDestroyed, so the connection loop and the timeout timer stop when the
                    // app ends.
                    YahooConnection.running = false;
                    this.owner.session.timeoutTask.cancelTimer();
                    Midlet.iMidlet.notifyDestroyed();
                }
            }
            catch(Exception e) {
            }
        }
        else {
            Midlet.SetDisplay(this.previous);
        }

    }
}
