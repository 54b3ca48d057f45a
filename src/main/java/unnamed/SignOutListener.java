/*
 * Handles the commands on the sign-out and exit prompts. The give-up command ends the app at once.
 * Any other command counts a try in a shared static counter. While no exit is pending, fewer than
 * three tries start a logout and return to the main screen if the session reports connected; the
 * third try or later goes back without a logout. While an exit is pending, a logout runs and the
 * app ends.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class SignOutListener implements CommandListener {
    
    private final ChatScreen owner;

    SignOutListener(ChatScreen owner) {
        this.owner = owner;
    }

    public final void commandAction(Command c, Displayable d) {

        if (c == ChatScreen.giveUpCommand) {
            try {
                Midlet.iMidlet.notifyDestroyed();
            } catch (Exception e) {
            }
        } else {
            // Static, so tries made from different prompts add up: the first press makes it 1 and
            // the third makes it 3.
            ChatScreen.timeoutCount++;
            if (!ChatScreen.exitPending) {
                if (ChatScreen.timeoutCount < 3) {
                    try {
                        owner.showProgress(Localization.getText("signout_process"));
                        owner.session.startLogout();
                        // The screen changes only when the session reports connected after
                        // startLogout; otherwise the progress display stays.
                        if (owner.session.connected) {
                            YahooConnection.running = false;
                            // Clearing the shared instance and stopping the timeout timer come
                            // before returning to the main screen.
                            ChatScreen.instance = null;
                            owner.session.timeoutTask.cancelTimer();
                            Midlet.BackToMain();
                        }
                    } catch (Exception e) {
                    }
                } else {
                    YahooConnection.running = false;
                    ChatScreen.instance = null;
                    owner.session.timeoutTask.cancelTimer();
                    Midlet.BackToMain();
                }
            } else {
                try {
                    owner.showProgress(Localization.getText("exit_program"));
                    owner.session.startLogout();
                    // As with sign-out, the app ends only when the session reports connected after
                    // startLogout.
                    if (owner.session.connected) {
                        YahooConnection.running = false;
                        owner.session.timeoutTask.cancelTimer();
                        Midlet.iMidlet.notifyDestroyed();
                    }
                } catch (Exception e) {
                }
            }
        }

    }

}
