/*
 * Answers the sign-out question: yes shows progress and starts the logout, and if the session
 * still reports connected it stops the connection loop, clears the chat screen instance, cancels
 * the timeout timer and returns to main; other commands go back.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class SignOutConfirmListener implements CommandListener {

private final Displayable previousDisplay;
private final ChatScreen owner;

SignOutConfirmListener(ChatScreen owner, Displayable previous) {
    
	this.owner = owner;
	this.previousDisplay = previous;
}

public final void commandAction(Command c, Displayable d) {
	if (c == ChatScreen.yesCommand) {
	    try {
		owner.showProgress(Localization.getText("signout_process"));
		owner.session.startLogout();					
		if (owner.session.connected) {
		    YahooConnection.running = false;
		    ChatScreen.instance = null;
		    owner.session.timeoutTask.cancelTimer();
                    Midlet.BackToMain();
		}
	    } catch (Exception e) {
	    }
	} else {
	    Midlet.SetDisplay(previousDisplay);
	}
}
}
