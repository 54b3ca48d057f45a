package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Cancel on the connecting screen: raises the sign-in's cancel token, which the sign-in task and
 * the connection check, and returns to the sign-in form.
 */
final class ConnectCommandListener implements CommandListener {

    private final SignInForm owner;
    private final WrappedTextItem progressItem;

    ConnectCommandListener(SignInForm owner, WrappedTextItem progressItem) {
        this.owner = owner;
        this.progressItem = progressItem;
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == owner.cancelCommand) {
            SignInForm.cancelToken.set(true);
            progressItem.text = Localization.getText("cancelling");
            Midlet.SetDisplay(owner);
        }
    }
}
