/*
 * Full-screen pop-up menu drawn over its parent ItemCanvas, listing Command objects in a rounded
 * box above a bar showing select and cancel labels. The first constructor builds the list from the
 * focused item's own commands followed by the canvas's commands; the other constructors take a
 * given list. Up and down key codes move selectedIndex and adjust scrollOffset so the selection
 * stays inside visibleRows, which paint recomputes on every draw from the screen height. Selecting
 * switches back to the parent and passes this menu to a new CommandInvokeThread.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public final class CommandMenuCanvas extends Canvas
{	
	/**
	 * Parent ItemCanvas.
	 */
	ItemCanvas parent;
	
	/**
	 * Index of the selected command.
	 */
	int selectedIndex = 0;
	
	/**
	 * Index hinting the beginning of the visible part of the command set.
	 */
	private int scrollOffset = 0;

	/**
	 * Maximum number of displayed commands.
	 */
	private int visibleRows = 0;
	
	/**
	 * List of the command to display.
	 */
	LinkedObjectList commandList = null;

	/**
	 * Number of commands to be displayed.
	 */
	private int commandCount = 0;
	
	/**
	 * CommandListener interested in the command results.
	 */
	CommandListener commandListener;
	
	/**
	 * Item whose own commands head the menu, or null.
	 */
	public BaseItem returnItem = null;
	
	/**
	 * Number of the item's own commands at the head of the menu.
	 */
	public int returnIndex = 0;
	
	/**
	 * Constructor.
	 * 
	 * @param parent parent ItemCanvas
	 */
	public CommandMenuCanvas(ItemCanvas parent)
	{
		this.parent = parent;		
		setFullScreenMode(true);
		
		BaseItem currentItem = parent.getCurrentItem();
		
		commandList = parent.commands;
		
		if (currentItem != null)
		{
			LinkedObjectList model;
			
			// Item commands are put first only when the item has a non-empty model.
			if ((model = currentItem.getModel()) != null && model.size > 0)
			{			
				// Splicing works on the results of copy(), not on parent.commands or the item's
				// model directly.
				commandList = commandList.copy();
				model = model.copy();

				returnItem = currentItem;
				// returnIndex counts the leading entries that belong to the item, e.g. 2 item
				// commands plus 5 canvas commands give returnIndex 2 and 7 entries.
				returnIndex = model.size;

				// Links the item list's tail to the canvas list's head and adds the sizes, so one
				// list holds both.
				model.tail.next = commandList.head;
				model.size += commandList.size;
				
				commandList = model;
			}
		}

		commandCount = commandList.size;
		commandListener = parent.listener;		
	}
	
	/**
	 * Construct.
	 * 
	 * @param parent parent ItemCanvas
	 * @param commands list of the command to display
	 */
	public CommandMenuCanvas(ItemCanvas parent, LinkedObjectList commands)
	{
		this.parent = parent;		
		setFullScreenMode(true);
		commandList = commands;
		commandCount = commandList.size;
		commandListener = parent.listener;
	}

	/**
	 * Construct.
	 * 
	 * @param parent parent ItemCanvas
	 * @param commands list of the command to display
	 * @param listener CommandListener interested in the command results
	 */
	public CommandMenuCanvas(ItemCanvas parent, LinkedObjectList commands, CommandListener listener)
	{
		this.parent = parent;		
		setFullScreenMode(true);
		commandList = commands;
		commandCount = commandList.size;
		commandListener = listener;
	}
	
	protected final void showNotify()
	{
		super.showNotify();
		setFullScreenMode(true);
	}
	
	protected final void paint(Graphics g)
	{
		// The parent's items are painted first as the background, since the menu covers only part
		// of the screen.
		parent.paintItems(g);
		
		parent.scheduleRedraw();
		
		int x = 0;
		int y = 0;

		int th = g.getFont().getHeight() + 2;
				
		ListNode n = commandList.head;

		// The box is 60% of the screen width, or 80% in portrait, e.g. a width of 240 in portrait
		// gives 192.
		int w = (getWidth() * 6) / 10;
		
		if (getWidth() < getHeight())
		{
			w = (getWidth() << 3) / 10;
		}
		
		int commandBarHeight = TextLayout.mediumPlain.getHeight() + 2;
		// Rows that fit after reserving two font heights, 8 pixels and the command bar, e.g.
		// height 320, font 16, bar 18, row 18: (320-32-8-18)/18 = 14.
		visibleRows = (getHeight() - (g.getFont().getHeight() << 1) - 8 - commandBarHeight) / th;
		
		// Number of rows to display, limited to the rows that fit.
		int numberRows = commandCount - scrollOffset;
		if (numberRows > visibleRows)
		{
			numberRows = visibleRows;
		}
		
		// Calculate the height of the command table.
		int cmdHeight = th * numberRows;
		
		int m = getWidth();
		
		g.setClip(0, getHeight() - commandBarHeight, m, commandBarHeight);

		int[] colors = new int[]{0x3A3A3A, 0x131313};
		short[] percents = new short[]{0, (short)commandBarHeight};
		RecordStoreQueue.fillGradient(g, 0, getHeight() - commandBarHeight, m, commandBarHeight, colors, percents);

		g.setColor(0xffffff); 
		TextLayout.mediumPlain.drawTruncatedText(g, Localization.getText("select"), 2, getHeight() - 2, (getWidth() << 2) / 10, Graphics.LEFT | Graphics.BOTTOM);
		TextLayout.mediumPlain.drawTruncatedText(g, Localization.getText("cancel"), m - 2, getHeight() - 2, (getWidth() << 2) / 10, Graphics.RIGHT | Graphics.BOTTOM);
		
		
		// The box is anchored just above the command bar and grows upward with the number of rows.
		y = getHeight() - commandBarHeight - 2 - cmdHeight;
		
		g.setClip(1, y - 5, w + 10 + 1, cmdHeight + 10 + 1);

		g.setColor(0xfdfbc2);
		g.fillRoundRect(1, y - 2, w + 10, cmdHeight + 5, 4, 4);
		g.setColor(0x7b0099);
		g.drawRoundRect(1, y - 2, w + 10, cmdHeight + 5, 4, 4);
		
		g.setColor(0x000000);
		
		int i;
		int j;
		
		// Skips the nodes that are scrolled off the top.
		for (i = scrollOffset; i > 0; i--)
		{
			n = n.next;
		}
		
		int prevPriority = -1;
		
		y++;
		for (i = 0, j = 0 + scrollOffset; i < numberRows && i <= visibleRows; i++, j++)
		{			
			if (j == selectedIndex)
			{
				g.setColor(0xcccccc);
				g.fillRoundRect(8, y, w - 6 - 1, th, 5, 5);
			}
						
			g.setColor(0x545454);
			
			Command c = (Command)n.value;
			
			int priority = c.getPriority();
			// A separator line is drawn wherever the priority changes between consecutive rows,
			// but never above the first row.
			if (prevPriority != priority)
			{
				if (prevPriority != -1)
				{
					g.setColor(0x000000);
					g.drawLine(8, y, w, y);
					g.setColor(0x545454);
				}
				prevPriority = priority;
			}
			
			TextLayout.mediumPlain.drawTruncatedText(g, c.getLabel(), 13, y + 1, w - 6, Graphics.TOP | Graphics.LEFT);
			
			y += th;
			n = n.next;
		}
		
		x = w + 5;
		y = getHeight() - cmdHeight - commandBarHeight;
		
		// The arrows depend on the selection, not on the scroll position: up unless the first
		// entry is selected, down unless the last one is.
		if (selectedIndex > 0)
		{
			g.setClip(x - 13, y + 4, 14, 12);
			g.drawImage(ItemCanvas.scrollUpImage, x, y + 4, Graphics.RIGHT | Graphics.TOP);
		}
		
		y = getHeight() - commandBarHeight - 2;
		if (selectedIndex != commandList.size - 1)
		{
			g.setClip(x - 13, y - 12, 14, 12);
			g.drawImage(ItemCanvas.scrollDownImage, x, y, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}
	
	protected final void keyRepeated(int code)
	{
		// Repeats of the close and select codes are ignored so that holding them does not trigger
		// twice; other keys repeat like presses.
		if (code != -5 && code != -6 && code != -7)
		{
			keyPressed(code);
		}
	}
	
	/**
	 * @see javax.microedition.lcdui.Canvas#keyPressed(int)
	 */
	protected final void keyPressed(int keyCode)
	{		
		switch (keyCode)
		{
			case -7:
				// Close.
				Midlet.SetDisplay(parent);
				break;

			case -6:
			case -5:
				// Select.
				
				Midlet.SetDisplay(parent);
				// The display returns to the parent before the chosen command runs on its own
				// thread.
				CommandInvokeThread t = new CommandInvokeThread(this);
				t.start();

				break;

			case -2:
				
				if (selectedIndex < commandCount - 1)
				{
					selectedIndex++;

					// Scrolls so the selection becomes the last visible row, e.g. visibleRows 5
					// and selection 5 give offset 1.
					if (scrollOffset + visibleRows <= selectedIndex)
					{
						scrollOffset = selectedIndex - visibleRows + 1;
					}
					
					if (scrollOffset < 0)
					{
						scrollOffset = 0;
					}
				}
				else
				{
					// Moving down past the last entry wraps to the top.
					selectedIndex = 0;
					scrollOffset = 0;
				}
				
				repaint();

				break;
				
			case -1:
				
				if (selectedIndex > 0)
				{
					selectedIndex--;

					if (selectedIndex < scrollOffset)
					{
						scrollOffset = selectedIndex;
					}
				}
				else
				{
					// Moving up from the first entry wraps to the last one and makes it the bottom
					// visible row; the offset is clamped at 0 when all rows fit.
					selectedIndex = commandCount - 1;
					scrollOffset = selectedIndex - visibleRows + 1;
						
					if (scrollOffset < 0)
					{
						scrollOffset = 0;
					}
				}
				
				repaint();

				break;
				
			default:
				
				super.keyPressed(keyCode);					
		}
		
		System.gc();
	}
}
