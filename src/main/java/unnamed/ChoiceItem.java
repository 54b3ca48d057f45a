/*
 * A form item that draws an optional label above a rounded box showing the selected option, with a
 * drop-down arrow. Activating it opens a full-screen implicit List of the options, handled by a
 * SelectCommandListener. onChanged is an empty hook for subclasses. selectedIndex must stay inside
 * options, because getSelectedOption and paint index the array directly.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

public class ChoiceItem extends BaseItem {
    private String label;
    protected String[] options;
    public int selectedIndex = 0;

    public ChoiceItem(String label, String[] options) {
        super();
        this.label = label;
        this.options = options;
    }

    public final String getSelectedOption() {
        return this.options[this.selectedIndex];
    }

    public void onChanged() {
    }

    public void paint(Graphics g, int width, int height) {
        g.setColor(0);
        // The box is one font line plus 2 pixels tall.
        int boxHeight = TextLayout.mediumPlain.getHeight() + 2;
        int boxTop = 1;
        if(this.label != null && this.label.length() > 0) {
            TextLayout.mediumPlain.drawText(g, this.label, 5, 2, Graphics.TOP | Graphics.LEFT);
            g.getFont().stringWidth(this.label);
            // With a label, the box moves down by one box height less 1. For example, a font
            // height of 16 gives boxHeight 18 and boxTop 1 + 17 = 18.
            boxTop += boxHeight -1;
        }

        if (super.focused) {
            g.setColor(0xf0f0f0);
        } else {
            g.setColor(0xe5d0e7);
        }

        g.fillRoundRect(5, boxTop, width - 10, boxHeight, 6, 6);
        g.setColor(0xb185b5);
        g.drawRoundRect(5, boxTop, width - 10, boxHeight, 6, 6);
        // The clip keeps the option text and arrow inside the box outline.
        g.setClip(5, boxTop, width - 10, boxHeight);
        g.setColor(0);
        FontWrapper font = TextLayout.mediumPlain;
        StringBuffer remaining = new StringBuffer(this.options[this.selectedIndex]);
        // The text wraps at width - 30, leaving room for the arrow. Only the first line is shown,
        // and ".." marks that more text was cut off.
        String line = TextLayout.nextLine(remaining, width - 30, font);
        if(remaining.length() > 0) {
            line = line + "..";
        }

        int centerY = boxTop + (boxHeight >> 1);
        // The arrow's triangle spans arrowX + 5 to arrowX + 15, so its right edge sits 10 pixels
        // inside the item width.
        int arrowX = width - 25;
        if (!super.focused) {
            g.setColor(0xb185b5);
        } else {
            g.setColor(0);
        }

        // Drop-down arrow on the right side of the box.
        g.fillTriangle(arrowX + 5, centerY - 4, arrowX+ 15, centerY - 4, arrowX + 10, centerY + 5);
        g.setColor(0);
        font.drawText(g, line, 10, 1 + boxTop, Graphics.TOP | Graphics.LEFT);
    }

    public final void activate() {
        Command okCommand = new Command(Localization.getText("ok"), Command.OK, 1);
        Command cancelCommand = new Command(Localization.getText("cancel"), Command.CANCEL, 3);
        List list;
        (list = new List(this.label, List.IMPLICIT, this.options, null)).setSelectedIndex(this.selectedIndex, true);
        list.addCommand(okCommand);
        list.setSelectCommand(okCommand);
        list.addCommand(cancelCommand);
        list.setCommandListener(new SelectCommandListener(this, okCommand, list));
        Midlet.SetDisplay(list);
    }

    public int getPrefContentHeight(int width) {
        if(width <= 0) {
            this.screen.getWidth();
        }

        // The height is two font lines plus 6, enough for the label line and the box below it.
        return (TextLayout.mediumPlain.getHeight() << 1) + 6;
    }

    public int getPrefContentWidth(int width) {
        return this.screen.getWidth();
    }

    protected int getMinContentWidth() {
        return this.screen.getWidth();
    }

    protected int getMinContentHeight() {
        return TextLayout.mediumPlain.getHeight();
    }
}
