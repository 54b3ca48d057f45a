/*
 * A list row for one pending contact request. getModel builds its accept and deny commands, and
 * activate shows them in a CommandMenuCanvas with the row as listener. commandAction answers the
 * request through ChatScreen.instance.session, then removes the row from the request group. The
 * commands are static, created once on the first construction and shared by every row. score and
 * equals order and match rows by request type and contact id.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * A requestType of 0 is a buddy request and 2 a file transfer request. The constructor always sets 0.
 */
public final class RequestItem extends BaseItem implements Scorer, CommandListener
{
	private static Command acceptCommand;
	private static Command acceptNoAddCommand;
	private static Command acceptAndAddCommand;
	private static Command denyCommand;
	/**
	 * Static, so each construction replaces the label painted by every row.
	 */
	private static String requestLabel;
	private byte requestType;
	public YahooContactItem request;

	public RequestItem(byte kind, YahooContactItem contact, String label)
	{
		requestType = 0;
		// All four commands are created together, so checking one is enough.
		if (acceptCommand == null)
		{
			acceptCommand = new Command(Localization.getText("accept"), Command.ITEM, 1);
			acceptNoAddCommand = new Command(Localization.getText("accept_dont_add"), Command.ITEM, 1);
			acceptAndAddCommand = new Command(Localization.getText("accept_and_add"), Command.ITEM, 1);
			denyCommand = new Command(Localization.getText("deny"), Command.ITEM, 1);
			new Command(Localization.getText("back"), Command.BACK, 9);
		}
		// An empty label falls back to the localized default.
		if (label.equalsIgnoreCase(""))
		{
			requestLabel = Localization.getText("request_label");
		}
		else
		{
			requestLabel = label;
		}
		requestType = 0;
		request = contact;
		new StringBuffer(Localization.format("request_detail", (new Object[]
	{request.displayName})));
	}

	/**
	 * An online contact gets accept-and-add and accept-without-adding, an offline one only plain
	 * accept; deny is always last.
	 */
	public final LinkedObjectList getModel()
	{
		LinkedObjectList menu = new LinkedObjectList();
		YahooContactItem found;

		// Prefer the current entry from the session
		if ((found = ChatScreen.instance.session.findBuddy(request.yahooId)) != null)
		{
			// Later commands act on this replaced entry.
			request = found;
		}

		if (!request.offline)
		{
			menu.add(acceptAndAddCommand);
			menu.add(acceptNoAddCommand);
		}
		else
		{
			menu.add(acceptCommand);
		}

		menu.add(denyCommand);
		return menu;
	}

	public final void activate()
	{
		CommandMenuCanvas canvas = new CommandMenuCanvas(screen, getModel(), this);
		Midlet.iDisplay.setCurrent(canvas);
	}

	protected final int getMinContentWidth()
	{
		return screen.getWidth();
	}

	protected final int getMinContentHeight()
	{
		// Two text lines: with a font height of 12 the row is 24 pixels high.
		return TextLayout.fontHeight << 1;
	}

	public final int getPrefContentWidth(int height)
	{
		return screen.getWidth();
	}

	public final int getPrefContentHeight(int width)
	{
		return TextLayout.fontHeight << 1;
	}

	public final void paint(Graphics g, int w, int h)
	{
		if (focused)
		{
			g.setColor(0xcccccc);
			g.fillRect(0, 0, w, h);
		}

		g.setColor(0x000000);
		FontWrapper font = TextLayout.mediumPlain;

		g.getClipWidth();

		try {
			StringBuffer text;
			text = new StringBuffer(Localization.format("request_contact", (new Object[] {request.yahooId})));
			// Both lines start at x 10 and are cut to w minus 15; the contact line sits at the
			// top, the label at the bottom.
			font.drawText(g, TextLayout.nextLineTruncated(text, w - 10 - 5, font), 10, 1, Graphics.TOP | Graphics.LEFT);

			StringBuffer label;
			label = new StringBuffer(requestLabel);
			font.drawText(g, TextLayout.nextLineTruncated(label, w - 10 - 5, font), 10, h - 1, Graphics.BOTTOM | Graphics.LEFT);
		} catch (Exception e) {}
	}

	/**
	 * Deny drops a buddy request's contact from the list and the session, or declines a file
	 * transfer; accept authorizes the buddy or accepts the transfer. Either way the row is then
	 * removed. A failure shows the "unable" message on the current screen, which must be an
	 * ItemCanvas.
	 */
	public final void commandAction(Command command, Displayable displayable)
	{
		try
		{
			if (command == RequestItem.denyCommand)
			{
				if (requestType == 0 && request != null)
				{
					ChatScreen.instance.session.contacts.remove(request);
					ChatScreen.instance.session.removeBuddy(request);
				}
				else
				{
					if (requestType == 2)
					{
						ChatScreen.instance.session.respondFileTransfer(request, null, false);
					}
				}
				removeRequest();
			}
			else
			if (command == acceptCommand || command == acceptAndAddCommand || command == acceptNoAddCommand)
			{
				if (requestType == 0 && request != null)
				{
					ChatScreen.instance.session.authorizeBuddy(request);
					if (command == acceptAndAddCommand)
					{
						ChatScreen.instance.showAddContact(request.yahooId, ChatScreen.instance, request.protocol);
					}
				}
				else
				{
					if (requestType == 2)
					{
						ChatScreen.instance.session.respondFileTransfer(request, null, true);
					}
				}
				removeRequest();
			}
			screen.scheduleRedraw();

			// The add-contact screen is already shown in that case
			if (command != acceptAndAddCommand)
			{
				Midlet.iDisplay.setCurrent(screen);
			}
		}
		catch (Exception exception)
		{
			ItemCanvas current = (ItemCanvas)Midlet.iDisplay.getCurrent();
			current.showMessage(Localization.getText("unable"));
		}
	}

	public final void removeRequest()
	{
		ExpandableItem group;
		boolean wasExpanded;

		// Collapse the group while changing its children, then restore it
		if (wasExpanded = (group = ChatScreen.instance.requestGroup).expanded)
		{
			group.activate();
		}
		
		group.children.remove(this);
		// When the last request goes, the group's own entry is removed from its screen.
		if (group.children.size == 0)
		{
			group.screen.removeItem(group.state);
		}
		if (wasExpanded)
		{
			group.activate();
		}
	}

	/**
	 * Rows of one type are ordered by their contacts; otherwise type 0 comes first (-1), and a
	 * non-request object also gives -1.
	 */
	public final int score(Object obj)
	{
		if (obj instanceof RequestItem)
		{
			RequestItem other = (RequestItem)obj;

			if (requestType == other.requestType)
			{
				return request.score(other.request);
			}
			else
			{
				if (requestType == 0)
				{
					return -1;
				}
				else
				{
					return 1;
				}
			}
		}
		else
		{
			return -1;
		}
	}

	public final boolean equals(Object obj)
	{
		if (obj instanceof RequestItem)
		{
			RequestItem other = (RequestItem)obj;

			// Rows are equal when type and yahooId match exactly.
			if (requestType == other.requestType && request.yahooId.compareTo(other.request.yahooId) == 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
}
