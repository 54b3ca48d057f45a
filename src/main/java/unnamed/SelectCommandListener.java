package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Handle selection of a menu option.
 */
final class SelectCommandListener implements CommandListener
{
	/**
	 * Command used for activation.
	 */
	private final Command okCommand;

	/**
	 * List from which to retrieve selection.
	 */
	private final List list;
	
	/**
	 * Parent ChoiceItem.
	 */
	private final ChoiceItem owner;

	/**
	 * Constructor.
	 *
	 * @param owner    parent ChoiceItem
	 * @param okCommand   command used for activation
	 * @param list list from which to retrieve selection
	 */
	SelectCommandListener(ChoiceItem owner, Command okCommand, List list)
	{
		this.owner = owner;
		this.okCommand = okCommand;
		this.list = list;
	}

	/**
	 * Every command returns to the owner's display. Only okCommand copies the list selection into
	 * the owner first.
	 */
	public final void commandAction(Command c, Displayable d)
	{
		if (c == okCommand)
		{
			owner.selectedIndex = list.getSelectedIndex();
			owner.onChanged();
		}
		
		Midlet.SetDisplay(owner.screen);
	}
}
