/*
 * List row for one contact, showing avatar, name, status icon and status text, plus a badge with
 * ChatScreen's unread count when that count is positive. setData must supply the YahooContactItem
 * before paint, which reads it without a null check. Activating the row, directly or through its
 * default item command, opens a chat with that contact on the hosting screen. The shared newIcon
 * is loaded by the first constructor.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public class MessageItem extends BaseItem implements ItemCommandListener
{
	private Command selectCommand = new Command(" ", Command.ITEM, 1);
	public static Image newIcon = null;
	private boolean showInvisible;
	private YahooContactItem entry;
	
	public MessageItem()
	{
		super();

		// If loading throws, newIcon stays null and the next constructor tries again.
		if (newIcon == null)
		{
			try
			{
				newIcon = Image.createImage("/new.png");
			}
			catch (Exception e)
			{
				
			}
		}
		
		// Making the command the default one routes the platform's select action through
		// commandAction to activate.
		addCommand(selectCommand);
		setDefaultCommand(selectCommand);
		setItemCommandListener(this);
	}

	public void commandAction(Command c, Item item)
	{
		if (item != this) return;

		if (c == selectCommand)
		{
			activate();
		}
	}
	
	public final void setData(boolean showInvisible, YahooContactItem entry)
	{
		this.showInvisible = showInvisible;
		this.entry = entry;
	}
	
	public final void activate()
	{
		ChatScreen.instance.openChat(entry, screen);
	}
	
	/**
	 * Falls back to the current Displayable's width while the item is not yet attached to a
	 * screen.
	 */
	protected int getMinContentWidth()
	{
		if (screen != null)
		{
			return screen.getWidth();
		}
		return Midlet.iDisplay.getCurrent().getWidth();
	}

	protected int getMinContentHeight()
	{
		// Room for two medium lines, name and status, plus 2 pixels.
		return (TextLayout.mediumPlain.getHeight() << 1) + 2;
	}

	public int getPrefContentWidth(int width)
	{
		if (screen != null)
		{
			return screen.getWidth();
		}
		
		return Midlet.iDisplay.getCurrent().getWidth();
	}
	
	public int getPrefContentHeight(int width)
	{
		return (TextLayout.mediumPlain.getHeight() << 1) + 2;
	}
	
	public void paint(Graphics g, int w, int h)
	{
		if (focused)
		{
			g.setColor(0xcccccc);
			g.fillRect(0, 0, w, h);
			g.setColor(0x0);
		}
		else
		{
			// Unfocused rows get a vertical gradient with white text; focused rows get a flat grey
			// fill with black text.
			int[] colors = new int[]{0x7b0099, 0x410150};
			short[] percents = new short[]{0, (short)h};
			RecordStoreQueue.fillGradient(g, 0, 0, w, h, colors, percents);
			g.setColor(0x00ffffff);
		}

		int x = 0;
			
		if (entry.avatar != null)
		{
			// The avatar is centred in an h-by-h square at the left; the text starts after that
			// square whether or not an avatar exists.
			g.drawImage(entry.avatar, h >> 1, h >> 1, Graphics.VCENTER | Graphics.HCENTER);
		}
		x += h + 3;
		
		Image statusIcon;
		
		if (entry.online)
		{
			if (entry.isBusy())
			{
				statusIcon = YahooContactItem.busyIcon;
			}
			else if (entry.isIdle())
			{
				statusIcon = YahooContactItem.idleIcon;
			}
			else
			{
				statusIcon = YahooContactItem.onlineIcon;
			}
		}
		else
		{
			statusIcon = YahooContactItem.offlineIcon;			
		}
		
		FontWrapper f = TextLayout.mediumPlain;

		if (entry.appearOffline)
		{
			f = TextLayout.mediumBold;
		}
		
		// Checked after the bold case, so an unconfirmed contact is italic even when the user appears offline to it.
		if (!entry.confirmed)
		{
			f = TextLayout.mediumItalic;
		}
			
		StringBuffer sb = new StringBuffer(entry.displayName);
		// Only the first wrapped line of the name, fitted to the remaining width, is drawn.
		String line = TextLayout.nextLine(sb, w - x - 5, f);
		f.drawText(g, line, x, 1, Graphics.TOP | Graphics.LEFT);
		
		// The status line is italic when the contact is unconfirmed or offline.
		f = (!entry.confirmed || !entry.online) ? TextLayout.smallItalic : TextLayout.smallPlain;

		g.drawImage(statusIcon, x, h - 1 - (f.getHeight() >> 1), Graphics.LEFT | Graphics.VCENTER);
		
		x += statusIcon.getWidth() + 5;
		
		if (!entry.confirmed)
		{			
			f.drawText(g, Localization.getText("status_pending"), x, h - 1, Graphics.BOTTOM | Graphics.LEFT);
		}
		else
		{
			StringBuffer status;
			// With showInvisible set, an offline contact reads as invisible instead of showing its
			// status text.
			if (showInvisible && !entry.online)
			{
				status = new StringBuffer(Localization.getText("invisible"));
			}
			else
			{
				status = new StringBuffer(entry.getStatusText());
			}

			String statusText = status.toString();
			line = TextLayout.nextLine(status, w - x - 5, f);

			// If wrapping cut the text, the last four characters give way to an ellipsis, e.g. a
			// cut line "Out to lunch" becomes "Out to l...".
			if (!statusText.equalsIgnoreCase(line))
			{
				line = line.substring(0, line.length() - 4);
				line += "...";
			}

			final int urlStart;
			
			if ((urlStart = ChatScreen.findUrlIndex(statusText)) >= 0)
			{
				String part1;
				try
				{
					// Drops the character just before the link; with the link at index 0,
					// substring(0, -1) throws and the catch takes the empty prefix.
					part1 = statusText.substring(0, urlStart - 1);
				}
				catch (Exception e)
				{
					part1 = statusText.substring(0, urlStart);
				}
				String part2 = statusText.substring(urlStart);

				if (part2.indexOf(" ") >= 0)
				{
					// the words after the link follow the words before it
					part1 = (part1 + part2.substring(part2.indexOf(" "))).trim();
					part2 = part2.substring(0, part2.indexOf(" "));
				}

				// When the status is only a link, the link itself is shown.
				if (part1.trim().length() == 0)
				{
					part1 = part2;
				}

				statusText = part1;
				
				String shown = TextLayout.nextLine(new StringBuffer(part1), w - x - 5, f);

				if (!statusText.equalsIgnoreCase(shown))
				{
					shown = shown.substring(0, shown.length() - 4);
					shown += "...";
				}
				
				// drawSmallText uses the small underlined system font and anchors bottom-left
				// whatever anchor is passed.
				f.drawSmallText(g, shown, x, h - 1, Graphics.BOTTOM | Graphics.LEFT);
			}
			else
			{
				f.drawText(g, line, x, h - 1, Graphics.BOTTOM | Graphics.LEFT);
			}
		}
		
		if (ChatScreen.unreadCount > 0)
		{
			String s = ChatScreen.unreadCount + "";
			f = TextLayout.smallPlain;
			
			// The badge fits the icon, the count text and 8 pixels of padding, and sits at the
			// bottom-right corner.
			int bW = newIcon.getWidth() + f.stringWidth(s) + 8;
			int bH = newIcon.getHeight() + 6;
			
			g.setColor(0x780099);
			g.fillRoundRect(w - bW - 2, h - bH - 1, bW, bH, 4, 4);

			g.setColor(0xffffff);
			g.drawRoundRect(w - bW - 2, h - bH - 1, bW, bH, 4, 4);
			
			
			g.setColor(0xf6e174);
			
			g.drawImage(newIcon, w - 6, h - 4, Graphics.RIGHT | Graphics.BOTTOM);
			
			// The count is right-aligned just left of the icon and raised by half the height
			// difference, so it is centred against the icon.
			f.drawText(g, s, w - 6 - (newIcon.getWidth() + 1), h - 4 - ((newIcon.getHeight() - f.getHeight()) >> 1), Graphics.RIGHT | Graphics.BOTTOM);
		}	
	}
}
