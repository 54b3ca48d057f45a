package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Cancels a running IgnoreListForm operation.
 */
final class CancelCommandListener implements CommandListener
{
	/**
	 * See constructor for initial values.
	 */
	private final IgnoreListForm task;
	/**
	 * Screen shown again after cancelling.
	 */
	private final ItemCanvas display;

	/**
	 * Constructor.
	 *
	 * @param task the IgnoreListForm that is waiting for the operation.
	 * @param display the ItemCanvas to return to
	 */
	CancelCommandListener(IgnoreListForm task, ItemCanvas display)
	{
		this.task = task;
		this.display = display;
	}

	public final void commandAction(Command c, Displayable d)
	{
		// Only the shared cancel command acts. Order: interrupt the removal thread, show the list,
		// then stop the connection.
		if (c == ChatScreen.cancelCommand)
		{
			// cancel
			task.removeThread.interrupt();
			Midlet.SetDisplay(display);
			YahooConnection.lastConnection.closeStreams();
		}
	}
}
