package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * The question before a link from a contact's status message is opened: yes asks the platform to
 * open ChatScreen.lastUrl; both answers return to the contact details.
 */
final class BrowserCommandListener implements CommandListener {

    private final BusyCommandListener owner;

    BrowserCommandListener(BusyCommandListener owner) {
        this.owner = owner;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == ChatScreen.yesCommand) {
            try {
                Midlet.PlatformRequest(ChatScreen.lastUrl);
            } catch (Exception e) {
                BusyCommandListener.getScreen(owner).showMessage(Localization.getText("no_internet"));
                return;
            }
        }
        Midlet.SetDisplay(BusyCommandListener.getScreen(owner));
    }
}
