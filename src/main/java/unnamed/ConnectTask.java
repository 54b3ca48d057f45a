/*
 * Applies a stealth setting for one contact on a background thread and then switches the display.
 * The new screen is shown only after the session call returns; failures either go silent or appear
 * as a message on the error screen.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

final class ConnectTask implements Runnable {

    private final YahooContactItem target;

    private final Command command;

    private final Displayable nextScreen;

    private final ItemCanvas errorScreen;
    private final ChatScreen owner;

    ConnectTask(ChatScreen owner, YahooContactItem target, Command command, Displayable nextScreen,
            ItemCanvas errorScreen) {
        this.owner = owner;
        this.target = target;
        this.command = command;
        this.nextScreen = nextScreen;
        this.errorScreen = errorScreen;
    }

    public final void run() {
        try {
            // The last argument is true only when the triggering command is the appear-online
            // command; any other command passes false.
            owner.session.setStealth(true, target,
                    command == ChatScreen.cmdAppearOnline);
            Midlet.SetDisplay(nextScreen);
        } catch (Exception e) {
            // Errors with either connection-closed message are dropped without any message, and
            // the current screen stays as it is.
            if ("Connection closed".equals(e.getMessage())
                    || "Connection has been closed".equals(e.getMessage())) {
            } else {
                errorScreen.showMessage(Localization.getText("unable"));
            }
        }
    }

}
