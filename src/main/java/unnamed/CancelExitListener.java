/*
 * Handles the two commands of the long-running timeout message by comparing each against the
 * owning connection's command fields. The primary command returns to the chat screen, the
 * secondary one exits the application, and any other command is ignored.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class CancelExitListener implements CommandListener
{
    private final RetryThread owner;
    
    CancelExitListener(final RetryThread owner)
    {
        this.owner = owner;
    }
    
    public final void commandAction(final Command command, final Displayable displayable)
    {
        if (command == RetryThread.getOwner(owner).primaryCommand)
        {
            Midlet.iDisplay.setCurrent(ChatScreen.instance);
        }
        else
        {
            if (command == RetryThread.getOwner(owner).secondaryCommand)
            {
                Midlet.ExitApp();
            }
        }
    }
}
