/*
 * List item showing an image. When activated, it opens a file browser for choosing an image that
 * returns to parentScreen, and it hands the browser a Network built from this item.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Image;

final class ImageSelectAction extends ImageItem {
    private final ItemCanvas parentScreen;
    private final YahooContactItem listener;
    private final ChatScreen owner;

    ImageSelectAction(ChatScreen owner, Image image, int index, ItemCanvas parentScreen, YahooContactItem listener) {
        super(image, 1);
        this.owner = owner;
        this.parentScreen = parentScreen;
        this.listener = listener;
    }

    /**
     * Performs an action assigned to this item.
     *
     * @see ImageItem#activate()
     */
    public final void activate() {
        Midlet.SetDisplay(new FileBrowser(Localization.getText("file_select_image"), false, this.parentScreen, new Network(this, this)));
    }

    /**
     * These static accessors expose the private fields to other code in the package.
     */
    static ChatScreen getOwner(ImageSelectAction action) {
        return action.owner;
    }

    static ItemCanvas getParentScreen(ImageSelectAction action) {
        return action.parentScreen;
    }

    static YahooContactItem getListener(ImageSelectAction action) {
        return action.listener;
    }
}
