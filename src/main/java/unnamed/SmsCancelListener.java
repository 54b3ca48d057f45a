/*
 * Cancel on the wait screen of sending an SMS: it interrupts the owner's worker thread, shows the
 * SMS form again and closes the streams of the last connection, in that order; any other command
 * is ignored.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class SmsCancelListener implements CommandListener {
    private final SmsCommandListener smsListener;

    SmsCancelListener(SmsCommandListener smsListener) {
        super();
        this.smsListener = smsListener;
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Only Cancel is handled: the worker is interrupted, the SMS form shown again and
        // keepAlive called.
        if(command == ChatScreen.cancelCommand) {
            SmsCommandListener.getOwner(this.smsListener).workerThread.interrupt();
            Midlet.SetDisplay(SmsCommandListener.getForm(this.smsListener));
            YahooConnection.lastConnection.closeStreams();
        }
    }
}
