package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One folder or root row in a FileBrowser listing. Activating it enters the folder; scroll and
 * focusIndex keep the listing's position for the way back.
 */
public final class FolderItem extends BaseItem {

    public String path;

    public String name;

    public int scroll = 0;

    public int focusIndex = 0;

    private Image icon;

    private FileBrowser browser;

    FolderItem(FileBrowser browser, String path, Image icon) {
        this.browser = browser;
        this.path = path;
        this.icon = icon;
        String trimmed = path.substring(0, path.length() - 1);
        this.name = trimmed.substring(trimmed.lastIndexOf('/') + 1);
    }

    public final void paint(Graphics g, int itemWidth, int itemHeight) {
        if (focused) {
            g.setColor(0xcccccc);
            g.fillRect(0, 0, itemWidth, itemHeight);
        }
        g.setColor(0x000000);
        int x = 2;
        if (icon != null) {
            g.drawImage(icon, x, itemHeight >> 1, Graphics.LEFT | Graphics.VCENTER);
            x += icon.getWidth() + 2;
        }
        TextLayout.mediumPlain.drawText(g, name, x, itemHeight >> 1, Graphics.VCENTER | Graphics.LEFT);
    }

    public final void activate() {
        browser.enterFolder(this);
    }
}
