/*
 * Sends the text typed in a chat input. On the send command it posts the text to the conversation,
 * clears the field and starts a session for the new message; other commands are ignored.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

final class SaveCommandListener
        implements ItemCommandListener {

    private final Command sendCommand;
    private final MultiTapTextItem input;
    private final ConversationItem conversation;
    private final YahooContactItem contactItem;
    private final ConversationItem secondConversation;
    private final ChatScreen enclosing;

    SaveCommandListener(ChatScreen app, Command sendCommand, MultiTapTextItem input, ConversationItem conversation, YahooContactItem contactItem, ConversationItem secondConversation) {
        this.enclosing = app;
        this.sendCommand = sendCommand;
        this.input = input;
        this.conversation = conversation;
        this.contactItem = contactItem;
        this.secondConversation = secondConversation;
    }

    public final void commandAction(Command command, Item item) {
        if (command == this.sendCommand) {
            try {
                String str = this.input.getText();
                if ((str != null) && (str.length() > 0)) {
                    // The time is passed in whole seconds, so 5,999 ms gives 5.
                    TextItem message = this.conversation.addMessage(this.enclosing.currentChat, (byte) 1,
                            str, (int) (System.currentTimeMillis() / 1000L));
                    // Style 2 makes TextItem paint this bubble with its renderer whose leftSide is
                    // unset.
                    message.style = 2;
                    this.input.setText("");
                    this.conversation.refresh();
                    // Runs after the message is added so the new TextItem can be passed along; any
                    // exception is swallowed, and the message stays shown.
                    ChatScreen.startSession(this.enclosing.session, this.contactItem, this.secondConversation, message, str);
                }
            } catch (Exception e) {
            }
        }
    }
}
