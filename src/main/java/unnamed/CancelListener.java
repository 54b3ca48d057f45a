/*
 * Handles the cancel command on a busy screen: it interrupts the app's worker thread, puts the
 * screen returned by getScreen back on display, and closes the streams of the last connection.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class CancelListener implements CommandListener
{
	private final BusyCommandListener screen;

	CancelListener(BusyCommandListener borrowedMessageDisplay)
	{
		this.screen = borrowedMessageDisplay;
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		if(command == ChatScreen.cancelCommand)
		{
			BusyCommandListener.getApp(this.screen).workerThread.interrupt();
			Midlet.SetDisplay(BusyCommandListener.getScreen(this.screen));
			YahooConnection.lastConnection.closeStreams();
		}
	}
}
