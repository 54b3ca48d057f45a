/*
 * Checkbox-style list item that draws a checked or unchecked icon beside a line of text and flips
 * its state when activated. Both icons are loaded once into static fields by the first constructor
 * and shared by every instance. paint and the size methods read checkedIcon's dimensions, so they
 * depend on that load having succeeded.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CheckBoxItem extends BaseItem
{
	public boolean checked = false;
	
	private static Image checkedIcon;
	private static Image uncheckedIcon;

	private String text = "";

	public CheckBoxItem(String text)
	{
		super();

		this.checked = false;
		this.text = text;
		
		// If the first load throws, checkedIcon stays null and the next constructor tries again.
		if (checkedIcon == null)
		{
			try
			{
				checkedIcon = Image.createImage("/_chk1.png");
				uncheckedIcon = Image.createImage("/_chk0.png");
			}
			catch (Exception e)
			{
				
			}
		}
	}

	public final void keyPressed(int keyCode)
	{			
		// Either of these two key codes toggles through activate; every other key is ignored.
		if (keyCode == -5 || keyCode == 10)
		{
			activate();
		}
	}
	
	public final void activate()
	{
		checked = !checked;
		// Requests a redraw so the newly chosen icon appears.
		screen.scheduleRedraw();
	}	

	public final void paint(Graphics g, int w, int h)
	{
		if (focused)
		{
			g.setColor(0xD1A8F7);
			g.fillRect(1, 1, w - 2, h - 2);
			g.setColor(0xffffff);
		}
		else
		{
			g.setColor(0x000000);
		}

		// Centres the icon vertically; the unchecked icon is placed using the checked icon's
		// height.
		int y = (h - (checkedIcon.getHeight())) >> 1;

		g.drawImage((checked ? checkedIcon : uncheckedIcon), 3, y, Graphics.TOP | Graphics.LEFT);

		int x = checkedIcon.getWidth() + 6;

		y = (h - TextLayout.mediumPlain.getHeight()) >> 1;

		TextLayout.mediumPlain.drawText(g, text, x, y, Graphics.TOP | Graphics.LEFT);
	}
	
	public final int getPrefContentHeight(int width)
	{
		if (width <= 0) width = screen.getWidth();
		// The text area is the width minus the icon and 9 pixels of padding.
		width -= (checkedIcon.getWidth() + 9);
		
		// Counts the extra lines the text needs, e.g. text 250 pixels wide in a 100-pixel area
		// gives 2, so the height is three lines plus 4.
		int h = TextLayout.mediumPlain.stringWidth(text) / width;
		
		return TextLayout.mediumPlain.getHeight() * (h + 1) + 4;
	}

	public final int getPrefContentWidth(int width)
	{
		return screen.getWidth();
	}
	
	protected final int getMinContentWidth()
	{
		return screen.getWidth();
	}

	protected final int getMinContentHeight()
	{
		return TextLayout.mediumPlain.getHeight() + 4;
	}
}
