package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class CancelAndResetListener implements CommandListener {
    private final ItemCanvas returnScreen;
    private final ChatScreen owner;

    CancelAndResetListener(ChatScreen owner, ItemCanvas returnScreen) {
        this.owner = owner;
        this.returnScreen = returnScreen;
    }

    /**
     * Called by a Displayable to notify a command has been invoked.
     *
     * @param c    the Command that was invoked
     * @param disp the Displayable where the command was invoked
     * @see CommandListener#commandAction(Command, Displayable)
     */
    public final void commandAction(Command c, Displayable disp) {
        // Cancel also clears ignoreListLoaded, so a pending ScreenOpener will not show the ignore
        // list after the user has left.
        if (c == ChatScreen.cancelCommand) {
            this.owner.workerThread.interrupt();
            Midlet.SetDisplay(this.returnScreen);
            this.owner.ignoreListLoaded = false;
            YahooConnection.lastConnection.closeStreams();
        }

    }
}
