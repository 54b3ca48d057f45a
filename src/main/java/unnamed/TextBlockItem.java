/*
 * Multi-line text item that wraps its text to the available width and can sit in a tree of such
 * items through parent, children and level. A leaf whose wrapped text is taller than the height it
 * was last painted with becomes selectable, and up and down traversal then scrolls it by whole
 * lines through scrollLine. An item with children instead draws as a highlightable row and, when
 * activated, dispatches the screen's first command. getPrefContentHeight caches the wrapped lines
 * and stores the height that paint and traverse compare against.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class TextBlockItem extends BaseItem
{
	private String text = "";
	private String wrappedText = "";
	
	private Vector children;
	
	/**
	 * Lines currently displayed.
	 */
	private LinkedObjectList lines = null;
	
	/**
	 * Width currently used for formatting.
	 */
	private int lastWidth = 0;

	/**
	 * Preferred content height from the last layout; compared with lastH, the height actually
	 * painted, to tell whether the text overflows.
	 */
	private int h = 0;
	
	/**
	 * Index of the first wrapped line drawn; reset to 0 when focus leaves or the item is not a
	 * focused leaf.
	 */
	private int scrollLine;
	
	private int lastH;
	
	private TextBlockItem parent = null;
	
	private int level = 0;
	
	public TextBlockItem()
	{
		super();
		
		children = new Vector();
		scrollLine = 0;
		lastH = 0;
	}
	
	public final void setText(String s)
	{
		if (s != null)
		{
			text = s;
		}
	}
	
	public final String getText()
	{
		return text;
	}
	
	public final void addChild(TextBlockItem i)
	{
		children.addElement(i);
	}
	
	public final Vector getChildren()
	{
		return children;
	}
	
	public final void setParent(TextBlockItem node)
	{
		parent = node;
	}

	public final TextBlockItem getParent()
	{
		return parent;
	}
	
	public final void setLevel(int value)
	{
		level = value;
	}
	
	public final int getLevel()
	{
		return level;
	}
	
	public final boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect_inout)
	{
		if (focused && children.size() == 0)
		{
			if (dir == Canvas.UP)
			{
				if (scrollLine > 0)
				{
					scrollLine--;
					return true;
				}
			}
			else if (dir == Canvas.DOWN && lastH < h)
			{
				scrollLine++;
				return true;
			}
		}
		else
		{
			scrollLine = 0;
		}
		
		
		// When no internal scroll happened, traversal is left to BaseItem.
		return super.traverse(dir, viewportWidth, viewportHeight, visRect_inout);
	}	
	
	public final boolean isSelectable()
	{
		if (children.size() == 0)
		{
			if (lastH < h)
			{
				return true;
			}
		}
		
		return false;
	}

	public final void traverseOut()
	{
		scrollLine = 0;
		super.traverseOut();
	}
	
	/**
	 * @see BaseItem#activate
	 */
	public final void activate()
	{
		if (children.size() > 0)
		{
			try
			{
				// Dispatches the head of screen.commands; any failure, such as an empty list, is
				// swallowed.
				screen.dispatchCommand((Command)screen.commands.head.value);
			}
			catch (Exception e)
			{

			}
		}
	}	
	
	/**
	 * @see javax.microedition.lcdui.CustomItem#paint
	 */
	public final void paint(Graphics g, int w, int h)
	{
		// Records the painted height that isSelectable and traverse compare with h.
		lastH = h;
		
		if (focused && children.size() > 0)
		{
			g.setColor(0xcccccc);
			g.fillRect(0, 0, w, h);
		}	
			
		if (children.size() > 0)
		{
			g.setColor(0xafafaf);
			g.drawLine(0, h - 1, w, h - 1);
		}
		
		if (lines != null)
		{
		
		ListNode r = lines.head;
		g.setColor(0x000000);
		int i = 0;
		int y = 1;
		int sx = 5;
		int th = TextLayout.mediumPlain.getHeight() + 1;
		
		if (children.size() == 0)
		{
			sx = 3;
		}
		
		while (r != null)
		{
			// Lines before scrollLine are skipped, so each scroll step moves the text up by one
			// line height.
			if (i >= scrollLine)
			{
				String line = (String)r.value;
				TextLayout.mediumPlain.drawText(g, line, sx, y, Graphics.LEFT | Graphics.TOP);
				y += th;
			}
			r = r.next;
			i++;
		}
		
		}
	}

	public final int getPrefContentHeight(int width)
	{
		if (width <= 0)
		{
			width = screen.getWidth();
		}
			
		// Rewraps only when there are no lines yet, the width changed, or the text changed since
		// the last wrap; 10 pixels are left for margins.
		if (lines == null 
			|| lastWidth != width 
			|| wrappedText.compareTo(text) != 0)
		{
			lines = TextLayout.wrapText(text, width - 10, TextLayout.mediumPlain);
		}

		lastWidth = width;
		wrappedText = text;
		
		int lc = lines.size;
		
		// Scrolled-off lines are subtracted, so the preferred height shrinks as the item scrolls,
		// e.g. 6 lines, font 14 and scrollLine 2 give 15*4+2 = 62.
		lc -= scrollLine;

		h = (TextLayout.mediumPlain.getHeight() + 1) * lc + 2;

		return h;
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
		return TextLayout.mediumPlain.getHeight() + 2;
	}
}
