/*
 * Multi-tap text field that draws a grey hint string in the small plain font where its content
 * would be, until it gets text or focus.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class HintItem extends MultiTapTextItem {

    private final String hint;

    HintItem(ChatScreen app, String label, String text, int maxSize, byte mode, String hint) {
        super(null, text, 200, (byte) 1);
        this.hint = hint;
    }

    // Shows the hint while the field is empty and not focused.
    protected final void paintText(Graphics g) {
        if ((this.text.length() != 0) || (this.focused)) {
            super.paintText(g);
        } else {
            // The hint starts three pixels right of the text origin.
            int i = this.textX + 3;
            int j = this.textY;
            g.setColor(5526612);
            TextLayout.smallPlain.drawText(g, this.hint, i, j, Graphics.TOP | Graphics.LEFT);
        }
    }
}
