/*
 * Message bubble item whose wrapped text scrolls line by line while focused. Its height comes from
 * the wrapped line count less the scroll offset, and paint picks one of two shared bubble
 * renderers by style. Up and Down move the scroll offset first, and traversal goes to BaseItem
 * only once the offset can move no further in that direction.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

//This class represents a scrollable text drawn as a bubble.
public final class TextItem extends BaseItem {

    /**
     * Both renderers are static: the first constructor builds them and every instance shares them,
     * and a failure while building them is ignored.
     */
    private static MessageBubble plainRenderer = null;
    private static MessageBubble boldRenderer = null;
    public byte style = 0;
    public String valueText;
    private String source;
    /**
     * Height last computed by getPrefContentHeight; it is compared with lastHeight to decide
     * whether Down still scrolls.
     */
    private int measuredHeight = 0;
    /**
     * Height seen at the last paint while focused.
     */
    private int lastHeight = 0;
    /**
     * Lines scrolled past; reset to 0 when focus leaves.
     */
    private int scroll = 0;
    long stamp;

    //Constructor
    public TextItem(String source) {
        this.source = source;
        if (plainRenderer == null) {
            try {
                plainRenderer = new MessageBubble();
                boldRenderer = new MessageBubble();
                boldRenderer.leftSide = true;
            } catch (Exception e) {
            }
        }
    }

    public final void activate() {
    }

    //Move through the item
    protected final boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect) {
        if (this.focused) {
            if (dir == Canvas.UP) {
                if (this.scroll > 0) {
                    this.scroll -= 1;
                    return true;
                }
            } else if ((this.lastHeight < this.measuredHeight) && (dir == Canvas.DOWN)) {
                this.scroll += 1;
                return true;
            }
        } else {
            // Unfocused traversal restarts at the top.
            this.scroll = 0;
        }
        return super.traverse(dir, viewportWidth, viewportHeight, visRect);
    }

    //Resets the scroll position and clears the focus.
    public final void traverseOut() {
        this.scroll = 0;
        super.traverseOut();
    }

    //Minimum width of the item.
    protected final int getMinContentWidth() {
        if (this.screen != null) {
            return this.screen.getWidth();
        }
        return Midlet.iDisplay.getCurrent().getWidth();
    }

    //Minimum height of the item.
    protected final int getMinContentHeight() {
        return TextLayout.mediumPlain.getHeight() + 2 + 5 + 5;
    }

    //Preferred width of the item.
    public final int getPrefContentWidth(int height) {
        if (this.screen != null) {
            return this.screen.getWidth();
        }
        return Midlet.iDisplay.getCurrent().getWidth();
    }

    //Preferred height of the item.
    public final int getPrefContentHeight(int width) {
        if (width <= 0) {
            width = getMinContentWidth();
        }
        FontWrapper font = TextLayout.smallPlain;
        int i = font.getHeight();
        if (this.valueText != null) {
            LinkedObjectList lines = TextLayout.wrapText(this.valueText, width - 37, font);
            // Five pixels of padding above and below: 6 lines of a 12-pixel font with scroll 1
            // give 5 * 12 + 10 = 70.
            this.measuredHeight = ((lines.size - this.scroll) * i + 5 + 5);
            return this.measuredHeight;
        }
        // With no text it reserves one line.
        this.measuredHeight = (5 + i + 5);

        return this.measuredHeight;
    }

    //Paints the item.
    public final void paint(Graphics g, int width, int height) {
        if (this.focused) {
            this.lastHeight = height;
            g.setColor(13421772);
            g.fillRect(0, 0, width, height);
        }
        g.setColor(0);
        if (this.valueText != null) {
            FontWrapper font = TextLayout.smallPlain;

            LinkedObjectList lines = TextLayout.wrapText(this.valueText, width - 35, font);
            boolean isNumber = true;
            // isNumber is true only when source parses as a double; a null source throws and gives
            // false.
            try {
                Double.parseDouble(this.source);
            } catch (Exception e) {
                isNumber = false;
            }
            try {
                // Style 0 uses the renderer with leftSide set; any other style, such as the 2 set
                // by SaveCommandListener, uses the other.
                if (this.style == 0) {
                    boldRenderer.drawBubble(g, font, this.scroll, lines, 0, 0, width, isNumber);
                } else {
                    plainRenderer.drawBubble(g, font, this.scroll, lines, 0, 0, width, isNumber);
                }
            } catch (Exception e) {
            }
        }
    }
}
