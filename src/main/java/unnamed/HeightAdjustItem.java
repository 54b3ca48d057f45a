/*
 * A list panel that fills the spare screen height and, on key code 55 or 114, gives focus back to
 * the item at index 1.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

final class HeightAdjustItem extends ListPanel {

    HeightAdjustItem(ConversationItem conversation) {

    }

    // With exactly two items on the screen, fill the height left over by the others.
    public final int getPrefContentHeight(int width) {
        // For example, a screen 300 high with a root item of 40, item 1 of 60 and a font height of
        // 16 gives 300 - 5 - 40 - 60 - 16 = 179.
        return this.screen != null && this.screen.getItemCount() == 2?this.screen.getHeight() - 5 - this.screen.rootItem.getPrefContentHeight(width) - this.screen.getItem(1).getPrefContentHeight(width) - TextLayout.mediumPlain.getHeight():super.getPrefContentHeight(width);
    }

    protected final void keyPressed(int keyCode) {
        if(keyCode != 55 && keyCode != 114) {
            super.keyPressed(keyCode);
        }
        else {
            // Focus is cleared and traversed out of this panel before index 1 is focused, so only
            // one item holds focus.
            super.focused = false;
            this.traverse(Canvas.UP, 0, 0, null);
            this.traverseOut();
            this.screen.setFocusIndex(1);
        }
    }

}
