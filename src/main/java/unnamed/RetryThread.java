/*
 * Sends one push request for the owning connection, or gives up after too many are pending. Each
 * send raises pendingRequests and stores the UTF-8 decoded reply in the shared pushPayload; a
 * failed send lowers the count again and clears the payload. At three or more pending it clears
 * the shared running flag and shows a timeout message, whose commands CancelExitListener handles.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;

final class RetryThread extends Thread
{
    private final YahooConnection owner;
    
    RetryThread(final YahooConnection owner)
    {
        this.owner = owner;
    }
    
    public final void run()
    {
        try
        {
            if (owner.pendingRequests >= 3)
            {
                YahooConnection.running = false;
                final ItemCanvas itemCanvas;
                // Assumes the current displayable is an ItemCanvas; otherwise the cast throws and
                // the catch lowers the count.
                final MessageView messageView = (itemCanvas = (ItemCanvas) Midlet.iDisplay.getCurrent()).createMessage(Localization.getText("long_running_timeout"));
                owner.primaryCommand = new Command(Localization.getText("cancel"), Command.OK, 1);
                owner.secondaryCommand = new Command(Localization.getText("exit"), Command.CANCEL, 3);
                messageView.addCommand(owner.primaryCommand);
                messageView.addCommand(owner.secondaryCommand);
                messageView.setCommandListener(new CancelExitListener(this));
                Midlet.SetDisplay(messageView);
            }
            else
            {
                ++owner.pendingRequests;
                YahooConnection.pushPayload = new String(YahooConnection.pushConnection.sendRequest(YahooConnection.pushRequest, null, new Flag(false), null, true), "UTF-8");
            }
        }
        catch (Exception ex)
        {
            --owner.pendingRequests;
            YahooConnection.pushPayload = null;
            return;
        }
    }
    
    /**
     * Static accessor that lets CancelExitListener reach the command fields set above.
     */
    static YahooConnection getOwner(final RetryThread retryThread)
    {
        return retryThread.owner;
    }
}
