/*
 * Handles the commands of a ChatScreen's conversation-list canvas. Back returns to the previous
 * ChatScreen and Open shows the focused conversation. End removes the focused conversation from
 * the chat's conversationGroup and from the canvas, and Delete All repeats End for every entry.
 * Any other command is passed on to the previous ChatScreen's own commandAction.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class BackCommandListener implements CommandListener {
    private final ChatScreen previous;
    private final ItemCanvas canvas;
    private final ChatScreen chat;

    BackCommandListener(ChatScreen chat, ChatScreen previous, ItemCanvas canvas) {
        super();
        this.chat = chat;
        this.previous = previous;
        this.canvas = canvas;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if(command == ChatScreen.cmdBack) {
            this.chat.pendingMenuState = 0;
            Midlet.iDisplay.setCurrent(this.previous);
        }
        else if(command == ChatScreen.cmdOpenConversation) {
            BaseItem item;
            // Only ConversationItem entries are acted on; a focused item of any other type is
            // ignored.
            if((item = this.canvas.getCurrentItem()) != null && item instanceof ConversationItem) {
                this.chat.showConversation((ConversationItem)item, displayable);
            }
        }
        else if(command == ChatScreen.cmdEndConversation) {
            BaseItem item;
            if((item = this.canvas.getCurrentItem()) != null && item instanceof ConversationItem) {
                int index = this.canvas.getFocusIndex();
                // The canvas focus index is used on the group's children list, so that list and
                // the canvas items must stay in the same order.
                this.chat.conversationGroup.children.removeAt(index);
                ConversationItem conversation;
                if((conversation = (ConversationItem)item).contact != null) {
                    conversation.contact.conversation = null;
                }

                // Keeps the shared unread counter in step with the conversations that are still
                // listed.
                if(conversation.unread) {
                    --ChatScreen.unreadCount;
                }

                conversation.deleteConversation();
                this.canvas.removeItem(index);
                // If the last entry was removed, focus moves to the new last entry; when the list
                // becomes empty this sets focus to -1.
                if(index == this.chat.conversationGroup.children.size) {
                    this.canvas.setFocusIndex(this.chat.conversationGroup.children.size - 1);
                }
            }

            this.canvas.scheduleRedraw();
        }
        else if(command == ChatScreen.cmdDeleteAllConversations) {
            // next is saved before each delete because End unlinks the node. Each round focuses
            // index 0 and calls End, so entries are removed from the front, one per original node.
            ListNode node = this.canvas.items != null?this.canvas.items.head:null;

            while(node != null) {
                ListNode next = node.next;
                this.canvas.setFocusIndex(0);
                this.commandAction(ChatScreen.cmdEndConversation, displayable);
                node = next;
            }
            // Each delete lowered the count by its own unread chat; none are left.
            ChatScreen.unreadCount = 0;

            System.gc();
        }
        else {
            // Commands this listener does not handle go to the previous screen's listener.
            this.previous.commandAction(command, displayable);
        }
    }
}
