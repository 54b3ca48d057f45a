/*
 * Shows the terms-of-service text with accept, view and exit commands and handles them itself.
 * Accepting opens the _tos_ record store with create set, closes it, sets Midlet.pertama and
 * continues through AfterTOS. Viewing asks the platform to open the terms URL from the iurl key
 * and leaves this screen in place. Any other command exits through exitAppLogin.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class TermsScreen extends ItemCanvas implements CommandListener
{
    
    private Midlet midlet;
    private Command acceptCommand;
    private Command viewCommand;
    private Command exitCommand;
    private String termsUrl;
    
    public TermsScreen(final Midlet midlet)
    {
        super(Localization.getText("term"));
        this.midlet = midlet;
        termsUrl = Localization.getText("iurl");
        acceptCommand = new Command(Localization.getText("accept"), Command.SCREEN, 1);
        viewCommand = new Command(Localization.getText("viewterm"), Command.SCREEN, 1);
        exitCommand = new Command(Localization.getText("exit"), Command.EXIT, 9);
        this.appendItem(new WrappedTextItem(Localization.getText("term1"), 0, false));
        this.appendItem(new WrappedTextItem("\n", 0, false));
        // term2 receives the terms URL as argument {0}.
        this.appendItem(new WrappedTextItem(Localization.format("term2", new Object[] { termsUrl }), 0, false));
        super.addCommand(acceptCommand);
        super.addCommand(viewCommand);
        super.addCommand(exitCommand);
        super.setCommandListener(this);
    }
    
    public final void commandAction(final Command command, final Displayable displayable)
    {
        if (command == acceptCommand)
        {
            RecordStoreQueue store = null;
            try
            {
                // A failure to open or close the store is ignored, and acceptance continues either
                // way.
                store = RecordStoreQueue.open("_tos_", true);
            }
            catch (Exception ex)
            {
            }
            finally
            {
                // store stays null if opening failed; the resulting exception is ignored
                try
                {
                    store.close();
                }
                catch (Exception ex)
                {
                }
            }
            Midlet.pertama = true;
            midlet.AfterTOS();
            return;
        }
        if (command == viewCommand)
        {
            try
            {
                // If the platform cannot handle the URL, nothing is shown and the screen stays as
                // it is.
                Midlet.PlatformRequest(this.termsUrl);
            }
            catch (final ConnectionNotFoundException ex)
            {
            }
            return;
        }
        // Reached for the exit command and for any other command this screen receives.
        Midlet.exitAppLogin();
    }
}
