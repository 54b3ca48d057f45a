/*
 * A full-screen dialog drawn over the previous canvas: paint first repaints that canvas's items,
 * then a soft-key bar at the bottom, then a rounded box as tall as its items' preferred heights
 * plus padding, with the items stacked inside. The left label reads "options" for several
 * commands, the command's own label for one, or a centred ok when there are none and no
 * leftCommand. A leftCommand's label goes on the right. With no commands and no leftCommand, the
 * select key returns to the previous canvas.
 */
package unnamed;

import app.messenger.Midlet;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class MessageView extends ItemCanvas
{
    private ItemCanvas previousScreen;
    private MessageBubble dataStore;
    private int extraHeight = 0;
    
    public MessageView(ItemCanvas newScreen)
    {
        previousScreen = newScreen;

        try
        {
            // A failed MessageBubble construction is ignored and leaves dataStore null.
            dataStore = new MessageBubble();
        }
        catch (Exception io)
        {
        }

        // The padding is split: 5 pixels above the first item and the rest below the last.
        extraHeight = 10;
        super.setFullScreenMode(true);
        // Starting at 0 makes the first item the focused one.
        focusIndex = 0;
    }
    
    protected void keyPressed(int keyCode)
    {
        // -5: select key
        if (keyCode == -5 && commands.size == 0 && leftCommand == null)
            Midlet.SetDisplay(previousScreen);
        else
            super.keyPressed(keyCode);
    }
    
    protected void showNotify()
    {
        // Full-screen mode is set again each time the view is shown, not only in the constructor.
        super.setFullScreenMode(true);
        super.showNotify();
    }
    
    public void paint(Graphics g)
    {
        previousScreen.paintItems(g);

        ListNode cur = items.head;
        int w = getWidth();
        // The bar is one medium line plus 2 pixels high; the box sits directly above it.
        int doubleRowHeight = TextLayout.mediumPlain.getHeight() + 2;

        // draw bottom bar
        g.setClip(0, getHeight() - doubleRowHeight, w, doubleRowHeight);
        g.setColor(3815994); g.fillRect(0, getHeight() - doubleRowHeight, w, doubleRowHeight);
        g.setColor(1250067); g.fillRect(0, getHeight() - (doubleRowHeight >> 1), w, doubleRowHeight);
        RecordStoreQueue.fillGradient(g, 0, getHeight() - doubleRowHeight, w, doubleRowHeight, 
            new int[] {3815994, 1250067}, new short[] {0, (short)doubleRowHeight});

        g.setColor(0xFFFFFF);
        if (commands != null && commands.size > 1)
            TextLayout.mediumPlain.drawTruncatedText(g, Localization.getText("options"), 2, 
                getHeight() - 2, (getWidth() << 2) / 10, Graphics.BOTTOM | Graphics.LEFT);
        else if (commands != null && commands.size == 1)
            TextLayout.mediumPlain.drawTruncatedText(g, ((Command)commands.get(0)).getLabel(), 2, 
                getHeight() - 2, (getWidth() << 2) / 10, Graphics.BOTTOM | Graphics.LEFT);
        else if (leftCommand == null)
            TextLayout.mediumPlain.drawTruncatedText(g, Localization.getText("ok"), getWidth() >> 1, 
                getHeight() - 2, (getWidth() << 2) / 10, Graphics.BOTTOM | Graphics.HCENTER);

        if (leftCommand != null)
            TextLayout.mediumPlain.drawTruncatedText(g, leftCommand.getLabel(), w - 2, 
                getHeight() - 2, (getWidth() << 2) / 10, Graphics.BOTTOM | Graphics.RIGHT);        

        // calculate pref height of items (so we know the total height of the dialog box)
        int prefHeight = 0;
        while (cur != null)
        {
            // Heights are measured at w - 20 because items are drawn 10 pixels in from each side,
            // so a 240-pixel screen gives 220.
            prefHeight += ((BaseItem)cur.value).getPrefContentHeight(w - 20);

            cur = cur.next;
        }
        int dialogHeight = prefHeight + extraHeight;

        // draw the dialog background
        g.setClip(0, getHeight() - dialogHeight - doubleRowHeight, getWidth(), dialogHeight);
        g.setColor(0xFDFBC2);
        g.fillRoundRect(5, getHeight() - dialogHeight - doubleRowHeight, w - 10, dialogHeight - 1, 4, 4);

        g.setColor(0);
        g.drawRoundRect(5, getHeight() - dialogHeight - doubleRowHeight, w - 10, dialogHeight - 1, 4, 4);

        // draw the dialogs (now that we know where they are)
        int curY = getHeight() - dialogHeight - doubleRowHeight + 5;
        int i = 0;
        cur = items.head;
        while (cur != null)
        {
            BaseItem curItem = (BaseItem)cur.value;

            int itemHeight = curItem.getPrefContentHeight(w - 20);
            int itemWidth = curItem.getPrefContentWidth(prefHeight);

            // bounds checking
            if (itemHeight > prefHeight)
            {
                // doesn't fit, time to break
                break;
            }
    
            // Each item is clipped and translated so it paints from its own origin, and is
            // translated back before the next item.
            g.setClip(10, curY, itemWidth - 20 - 1, itemHeight);
            g.translate(10, curY);
            curItem.focused = focusIndex == i;
            curItem.paint(g, itemWidth - 20, itemHeight);
            g.translate(-10, -curY);
            curY += itemHeight;
            // prefHeight counts down the height still left, so the check above stops at an item
            // taller than what remains.
            prefHeight -= itemHeight;

            cur = cur.next;
            i++;
        }
    }
}
