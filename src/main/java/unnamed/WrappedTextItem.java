/*
 * A text item that word-wraps its text with the medium font and aligns lines left, centered or
 * right for alignment 0, 1 or any other value. Only a selectable item takes focus, highlights when
 * focused and, on activation, fires the first command of its screen. Its preferred height follows
 * the number of wrapped lines.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public class WrappedTextItem extends BaseItem {
    public String text;
    public boolean selectable;
    private byte alignment;

    public WrappedTextItem(String text) {
        super();
        // By default the item is not selectable and is left aligned; the other constructors then
        // override these values.
        this.text = "";
        this.selectable = false;
        this.alignment = 0;
        this.text = text;
    }

    // Selecting the item triggers the screen's first command.
    public void activate() {
        if(this.selectable && this.screen != null && this.screen.commands != null && this.screen.commands.size > 0) {
            try {
                // The command at the head of the screen's command list is dispatched, and any
                // exception from it is swallowed.
                this.screen.dispatchCommand((Command)this.screen.commands.head.value);
            }
            catch(Exception e) {
                return;
            }
        }

    }

    public WrappedTextItem(String text, int alignment, boolean selectable) {
        super();
        this.text = "";
        this.selectable = false;
        this.alignment = 0;
        this.text = text;
        this.selectable = selectable;
        this.alignment = (byte)alignment;
    }

    public WrappedTextItem(String text, boolean selectable) {
        super();
        this.text = "";
        this.selectable = false;
        this.alignment = 0;
        this.text = text;
        this.selectable = selectable;
    }

    protected boolean traverse(int direction, int viewportWidth, int viewportHeight, int[] visibleRect) {
        // A non-selectable item returns false, so traversal passes over it and it never takes
        // focus.
        return this.selectable?super.traverse(direction, viewportWidth, viewportHeight, visibleRect):false;
    }

    public void paint(Graphics g, int width, int height) {
        if(this.selectable && super.focused) {
            g.setColor(13421772);
            g.fillRect(1, 1, width - 2, height - 2);
        }

        g.setColor(0);
        int y = 2;
        StringBuffer remaining = new StringBuffer(this.text);

        while(remaining.length() > 0) {
            // The wrap width here is the same width - 20 used in getPrefContentHeight, so the
            // painted line count matches the measured height.
            String line = TextLayout.nextLine(remaining, width - 20, TextLayout.mediumPlain);
            if(this.alignment == 0) {
                TextLayout.mediumPlain.drawText(g, line, 5, y, Graphics.TOP | Graphics.LEFT);
            }
            else if(this.alignment == 1) {
                TextLayout.mediumPlain.drawText(g, line, width >> 1, y, Graphics.TOP | Graphics.HCENTER);
            }
            else {
                TextLayout.mediumPlain.drawText(g, line, width - 5, y, Graphics.TOP | Graphics.RIGHT);
            }

            // Lines are stacked one font height apart, starting at y = 2.
            y += TextLayout.mediumPlain.getHeight();
        }

    }

    public int getPrefContentHeight(int width) {
        if(width <= 0) {
            // A width of zero or less falls back to the screen width.
            width = this.screen.getWidth();
        }

        LinkedObjectList lines = TextLayout.wrapText(this.text, width - 20, TextLayout.mediumPlain);
        // For example, three wrapped lines with a font height of 16 give 16 × 3 + 4 = 52; the 4
        // covers the 2-pixel top offset in paint and a matching bottom gap.
        return TextLayout.mediumPlain.getHeight() * lines.size + 4;
    }

    public int getPrefContentWidth(int width) {
        return this.screen.getWidth();
    }

    protected int getMinContentWidth() {
        return this.screen.getWidth();
    }

    protected int getMinContentHeight() {
        return TextLayout.mediumPlain.getHeight() + 4;
    }
}
