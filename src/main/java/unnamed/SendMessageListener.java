/*
 * Handles the commands of a form that starts a chat. OK with a non-empty ID reuses the matching
 * buddy or creates one, opens its chat and adds the buddy to the contacts if it is new. If a
 * message was typed, it also appends that message, moves the conversation to the end of the group,
 * starts the session and refreshes the view. Any other command returns to the previous screen.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class SendMessageListener implements CommandListener {

private final MultiTapTextItem idField;
private final Displayable screen;
private final MultiTapTextItem messageField;
private final TitledScreen alerts;
private final ChatScreen owner;

SendMessageListener(ChatScreen owner, MultiTapTextItem id, Displayable previous, MultiTapTextItem msg, TitledScreen alerts) {
    
	this.owner = owner;
	this.idField = id;
    this.screen = previous;
    this.messageField = msg;
    this.alerts = alerts;
}

public final void commandAction(Command c, Displayable d) {
	if (c == ChatScreen.okCommand) {
	    /* Validate entered Yahoo! ID
	     */
	    if (idField.getText().length() == 0) {
			// An empty ID only shows the alert, so the form stays up for correction.
			alerts.showMessage(Localization.getText("invalid_ID"));
			return;
	    }
	    
            YahooContactItem buddy;
            
			if ((buddy = owner.session.findBuddy(idField.getText())) == null) {
				buddy = new YahooContactItem(idField.getText(), "yahoo");
			}
			
	    /* Open chat screen and add the contact
	     */
	    ConversationItem conversation = owner.openChat(buddy, screen);
	    // The buddy is looked up again so that a newly created buddy is added once, while a buddy
	    // that already exists is not added a second time.
	    if (owner.session.findBuddy(buddy.yahooId) == null) owner.session.contacts.add(buddy);
	    
	    // Any failure while posting the message is swallowed, and the chat opened above stays
	    // open.
	    try {
	    	String text;
			if ((text = messageField.getText()) != null && text.length() > 0) {
			    /* Add message
			     */
			    TextItem message = conversation.addMessage(owner.currentChat, (byte) 1, text, (int)(System.currentTimeMillis() / 1000));
			    message.style = 2;
			    /* view conversation, also refresh (redraw)
			     */
			    owner.conversationGroup.children.remove(conversation);
			    owner.conversationGroup.children.add(conversation);
			    ChatScreen.startSession(owner.session, buddy, conversation, message, text);
			    conversation.refresh();
			}
	    } catch (Exception e) {}
	    
	} else {
	    Midlet.SetDisplay(screen);
	}
}
}
