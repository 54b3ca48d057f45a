/*
 * A conversation-list canvas that shows a selectable "no conversation" placeholder while it has no
 * entries. Printable key presses (code 32 and above) open a SearchForm over the session's
 * contacts, and the key is passed to that form's input field so the first character is kept.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;

final class ConversationListScreen extends ItemCanvas {
    private WrappedTextItem conversationItem;
    private final ChatScreen owner;

    ConversationListScreen(ChatScreen owner) {
        super();
        this.owner = owner;
        this.conversationItem = new WrappedTextItem(Localization.getText("noconversation_list"), 1, true);
        this.conversationItem.setScreen(this);
        this.items.add(this.conversationItem);
    }

    protected final void keyPressed(int keyCode) {
        if(keyCode >= 32) {
            SearchForm form;
            (form = new SearchForm(this.owner.session, this.owner.session.contacts, this)).inputField.keyPressed(keyCode);
            Midlet.iDisplay.setCurrent(form);
        }
        else {
            super.keyPressed(keyCode);
        }
    }

    // The first real item replaces the "no conversation" placeholder.
    public final int appendItem(Item item) {
        // The new item takes the placeholder's slot, so its index is 0.
        if(this.items.size == 1 && this.items.head.value == this.conversationItem) {
            this.items.head.value = item;
            return 0;
        }
        else {
            return super.appendItem(item);
        }
    }

    public final void paint(Graphics g) {
        // If every entry has been removed, the placeholder is put back before drawing so the
        // screen is never blank.
        if(this.items.size == 0) {
            this.items.add(this.conversationItem);
        }

        super.paint(g);
    }
}
