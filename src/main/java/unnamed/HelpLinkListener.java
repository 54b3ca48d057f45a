/*
 * Answers the help-link prompt: the yes command asks the platform to open a help page and then
 * returns to the saved screen, and any other command just returns to it.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class HelpLinkListener implements CommandListener
{
    private final Displayable screen;
    private final HelpScreen owner;
    
    HelpLinkListener(final HelpScreen owner, final Displayable screen)
    {
        this.owner = owner;
        this.screen = screen;
    }

    public final void commandAction(final Command command, final Displayable displayable)
    {
        if (command == owner.yesCommand)
        {
            try
            {
                Midlet.PlatformRequest("http://help.yahoo.com/kb/index?locale=en_US&page=product&y=PROD_MSNG_MSNGMOB");
                Midlet.SetDisplay(screen);
            }
            catch (final Exception ex)
            {
                // If the platform request throws, the saved screen is not restored here; the
                // no_internet text is shown through the owner instead.
                owner.showMessage(Localization.getText("no_internet"));
            } 
        }
        else
        {
            Midlet.SetDisplay(screen);
        }
    }
}
