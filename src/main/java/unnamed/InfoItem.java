/*
 * Base for rows with a bold label at top left and a grey detail at bottom right, on a grey band
 * when focused; subclasses set detail and supply activate.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class InfoItem
        extends BaseItem {

    private String label;
    String detail;

    public InfoItem(String label) {
        this.label = label;
    }

    public void paint(Graphics g, int width, int height) {
        if (this.focused) {
            g.setColor(13421772);
            g.fillRect(0, 0, width, height);
        }
        g.setColor(0);
        TextLayout.mediumBold.drawText(g, this.label, 1, 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(9704088);
        TextLayout.mediumPlain.drawText(g, this.detail, width - 2, height - 1, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Two and a half medium line heights, rounded down: a 13-pixel font gives 65 / 2 = 32.
     */
    protected int getMinContentHeight() {
        return TextLayout.mediumPlain.getHeight() * 5 / 2;
    }

    public int getPrefContentHeight(int width) {
        return TextLayout.mediumPlain.getHeight() * 5 / 2;
    }
}
