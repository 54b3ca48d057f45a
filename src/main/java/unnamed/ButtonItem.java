/*
 * Draws a rounded button with its command's label centred inside, using one pair of colours when
 * focused and another when not. Activating the button hands the command to the given listener, or
 * to the screen's dispatchCommand when no listener was passed.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public final class ButtonItem extends BaseItem {

    private String label;
    private Command command;
    private CommandListener listener;

    public ButtonItem(Command command, CommandListener listener)
    {
        this.label= command.getLabel();
        this.command= command;
        this.listener= listener;
    }

    public final void paint(Graphics g, int width, int height)
    {
        if (focused) g.setColor(0xA641A9);
        else g.setColor(0xE5D0E7);
        // Trims 10 pixels, then insets by an eighth on each side. For width 240: 230 remains,
        // xOffset is 28, w is 174, and the button spans x 28 to 202.
        width-= 10;
        int xOffset= width / 8;
        int h= height - 4;
        int w= width - (xOffset << 1);
        g.fillRoundRect(xOffset, 3, w, h, 12, 12);
        if (focused) g.setColor(0xffffff);
        else g.setColor(0);
        // Centres the label vertically within the button height h. The rectangle itself starts at
        // y 3.
        int textY= (h - TextLayout.mediumPlain.getHeight()) / 2;
        TextLayout.mediumPlain.drawText(g, label, xOffset + (w >> 1), textY, Graphics.TOP | Graphics.HCENTER);
    }

    public final void activate() {
        if (listener != null)
            listener.commandAction(command, screen);
        else
        	screen.dispatchCommand(command);
    }

    public final int getPrefContentHeight(int width)
    {
        if (width <= 0) screen.getWidth();
        // One and a half font heights plus 10 pixels: a 16 pixel font gives 24 + 10 = 34.
        return ( int )( TextLayout.mediumPlain.getHeight() * 1.5 ) + 10;
    }

    public final int getPrefContentWidth(int height)
    { return screen.getWidth(); }

    protected final int getMinContentWidth()
    { return screen.getWidth(); }

    protected final int getMinContentHeight()
    { return TextLayout.mediumPlain.getHeight(); }

}
