/*
 * Delivers the menu's selected command on a separate thread, choosing the receiver by the selected
 * index; any exception, such as a bad index, just ends the thread.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

final class CommandInvokeThread extends Thread
{
	private final CommandMenuCanvas owner;

	CommandInvokeThread(CommandMenuCanvas canvas)
	{
		owner = canvas;
	}

	public final void run()
	{
		try
		{
			// Indexes below returnIndex belong to returnItem; they reach it only if it is a
			// CommandListener and are otherwise dropped.
			if(owner.returnItem != null && owner.selectedIndex < owner.returnIndex)
			{
				BaseItem base;
				if((base = owner.returnItem) instanceof CommandListener)
				{
					((CommandListener)base).commandAction((Command)owner.commandList.get(owner.selectedIndex), owner.parent);
				}
			}
			else
			{
				// Other indexes go to the menu's own listener, or to the parent's dispatchCommand
				// when none is set.
				if(owner.commandListener != null)
				{
					owner.commandListener.commandAction((Command)owner.commandList.get(owner.selectedIndex),  owner.parent);
					return;
				}
				else owner.parent.dispatchCommand((Command)owner.commandList.get(owner.selectedIndex));
				return;
			}
		}
		catch (Exception e)
		{
			return;
		}
	}
}
