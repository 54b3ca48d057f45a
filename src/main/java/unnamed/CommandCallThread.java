/*
 * Runs one command through the owner canvas's listener on a separate thread so the caller is not
 * blocked; with no listener set nothing runs, and exceptions the listener throws are dropped.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class CommandCallThread extends Thread
{
	private final Command command;
	private final ItemCanvas displayable;
	private final ItemCanvas owner;

	CommandCallThread(ItemCanvas canvas, Command command, ItemCanvas displayable)
	{
		this.owner = canvas;
		this.command = command;
		this.displayable = displayable;
	}

	public final void run()
	{
		if(this.owner.listener != null)
			try
			{
				this.owner.listener.commandAction(this.command, this.displayable);
			}
			catch (Exception ex)
			{
				;
			}
	}
}
