/*
 * Handles the image-load screen's commands. Only the shared cancel command from ChatScreen is
 * acted on, returning to the display saved in the owning checker; anything else is ignored.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class ReturnListener implements CommandListener
{
    private final ImageLoadChecker owner;
    
    ReturnListener(final ImageLoadChecker owner)
    {
        this.owner = owner;
    }
    
    public final void commandAction(final Command command, final Displayable displayable)
    {
        if (command == ChatScreen.cancelCommand)
        {
            Midlet.SetDisplay(ImageLoadChecker.getPrevious(owner));
        }
    }
}
