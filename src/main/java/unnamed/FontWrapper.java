package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Wraps a MIDP Font with text drawing helpers.
 */
public final class FontWrapper
{
	private int spacing = 0;

	/**
	 * Reference to the MIDP Font.
	 */
	private Font font;

	public FontWrapper(Font font)
	{
		this.font = font;
	}

	public final int getHeight()
	{
		return font.getHeight();
	}
	
	public final int stringWidth(String s)
	{
		return font.stringWidth(s);
	}
	
	public final int charWidth(char c)
	{
		return font.charWidth(c);
	}
	
	/**
	 * Draw a string with the specified graphics.
	 *
	 * @param g Graphics used for drawing the string
	 * @param s String to be drawn
	 * @param x horizontal position
	 * @param y vertical position
	 * @param anchor see Graphics
	 */
	public final void drawText(Graphics g, String s, int x, int y, int anchor)
	{
		// VCENTER is not valid for text; emulate it with TOP.
		if ((anchor & Graphics.VCENTER) != 0)
		{
			// VCENTER is known set, so the XOR clears it. y moves up half a line, e.g. height 16
			// turns y 50 into top 42.
			anchor ^= Graphics.VCENTER;
			anchor |= Graphics.TOP;
			y -= (font.getHeight() >> 1);
		}
		
		Font old;
		
		old = g.getFont();
		g.setFont(font);

		g.drawString(s, x, y, anchor);

		// Previous font is restored so the caller's Graphics is unchanged.
		g.setFont(old);
	}

	/**
	 * Draw a truncated string with the specified graphics.
	 *
	 * @param g Graphics used for drawing the string
	 * @param s String to be drawn
	 * @param width truncate the string to fit within within the specified width
	 * @param x horizontal position
	 * @param y vertical position
	 * @param anchor see Graphics
	 */
	public final void drawTruncatedText(Graphics g, String s, int x, int y, int width, int anchor)
	{
		if ((anchor & Graphics.VCENTER) != 0)
		{
			anchor ^= Graphics.VCENTER;
			anchor |= Graphics.TOP;
			y -= (font.getHeight() >> 1);
		}
		
		if (stringWidth(s) > width)
		{
			// Only text wider than the limit is shortened.
			s = TextLayout.nextLineTruncated(new StringBuffer(s), width, this);
		}

		Font old;

		old = g.getFont();
		g.setFont(font);

		g.drawString(s, x, y, anchor);

		g.setFont(old);
	}

	/**
	 * Draws the first line of text, replacing each LabeledItem marker with its icon.
	 */
	public final void drawRichText(String text, int x, int y, Graphics g)
	{
		boolean half = false;

		StringBuffer t = new StringBuffer(text);
		
		// Strip leading control characters.
		char c = 0;
		// c starts at 0 so the loop runs. It stops at the first character at or above 0x20.
		// All-control input ends empty.
		while (t.length() > 0 && c < 0x20)
		{
			c = t.charAt(0);
			if (c < 0x20) t.deleteCharAt(0);
		}
		
		// Keep only the first line.
		int lineEnd;
		// Control characters, newline included, were stripped, so a newline here is never at index
		// 0.
		if ((lineEnd = t.toString().indexOf('\n')) > 0)
		{
			t.delete(lineEnd, t.length());
		}

		FontWrapper self = this;
		// Vertical centre of the line, used to centre icons.
		int y2 = y + (font.getHeight() >> 1);

		// Draw the text before the nearest icon marker, then its icon.
		while (!half && t.length() > 0)
		{
			int closestMatch = -1;
			LabeledItem match = null;
			
			ListNode r = LabeledItem.listA.head;
			while (r != null)
			{
				LabeledItem li = (LabeledItem)r.value;
				r = r.next;
				
				String h = li.text;
				
				// Each marker is matched as given or upper-cased. The earliest position wins, and
				// ties keep the earlier list entry.
				int p = t.toString().indexOf(h);
				
				if (p == -1)
				{
					p = t.toString().indexOf(h.toUpperCase());
				}
					
				if (	closestMatch == -1 && p >= 0 
						|| closestMatch >= 0 && p < closestMatch && p >= 0)
				{
					closestMatch = p;
					match = li;
				}
			}
	
			if (closestMatch >= 0)
			{
				if (closestMatch > 0)
				{
					String s = t.toString().substring(0, closestMatch);
					self.drawText(g, s, x, y, Graphics.TOP | Graphics.LEFT);
					x += stringWidth(s);
					t.delete(0, closestMatch);
				}
	
				try
				{
					g.drawImage(match.icon, x, y2, Graphics.LEFT | Graphics.VCENTER);
					x += (match.icon.getWidth() + 1);
	
					t.delete(0, match.text.length());
				}
				catch (Exception e) { }
			}
			else
			{
				half = true;
			}
		}
	
		// Draw the remaining text.
		if (t.length() > 0)
		{
			self.drawText(g, t.toString(), x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Always uses the small underlined system font anchored bottom-left. This wrapper's font and
	 * the anchor argument are ignored.
	 */
	public final void drawSmallText(Graphics g, String s, int x, int y, int anchor)
	{
		Font old;

		old = g.getFont();
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_SMALL));

		g.drawString(s, x, y, Graphics.BOTTOM | Graphics.LEFT);

		g.setFont(old);
	}
	
	/**
	 * Draw a character with the specified graphics.
	 *
	 * @param g Graphics used for drawing the string
	 * @param ch character to be drawn
	 * @param x horizontal position
	 * @param y vertical position
	 * @param anchor see Graphics
	 */
	public final void drawChar(char ch, int x, int y, int anchor, Graphics g)
	{
		// Always draws in black, anchored top-left. Font and colour are restored afterwards.
		int oldColor;
		Font old;

		old = g.getFont();
		oldColor = g.getColor();
		
		g.setFont(font);
		g.setColor(0x000000);

		g.drawChar(ch, x, y, Graphics.TOP | Graphics.LEFT);
		
		g.setFont(old);
		g.setColor(oldColor);
	}
}
