/*
 * A clickable text item holding a search query. Activating it first stops the owner's running
 * search thread: it sets the stop flag, interrupts the thread and clears the reference. It then
 * either opens a message composer addressed to the query or adds the query as a contact and opens
 * a chat with it.
 */
package unnamed;

import app.messenger.Midlet;

final class ContactAction extends WrappedTextItem {

private final boolean direct;
private final SearchThread owner;

ContactAction(SearchThread owner, String text, boolean direct) {
    
	super(text);
	this.owner = owner;
	this.direct = direct;
}

public final void activate() {
	if (SearchThread.getOwner(owner).searchThread != null) {
	    SearchThread.getOwner(owner).searchThread.stopped = true;
	    try { SearchThread.getOwner(owner).searchThread.interrupt(); } catch (Exception e) {}
	    SearchThread.getOwner(owner).searchThread = null;
	}
	// When direct is true, no contact is created; the composer returns to whatever screen is
	// showing now.
	if (direct) {
	    ChatScreen.instance.composeMessage(null, owner.query, Midlet.iDisplay.getCurrent());
	} else {
	    // The ID is lowercased, so a query of "Alice" adds the contact "alice".
	    YahooContactItem buddy = new YahooContactItem(owner.query.toLowerCase(), "yahoo");
	    SearchThread.getOwner(owner).controller.contacts.add(buddy);
	    ChatScreen.instance.openChat(buddy, ChatScreen.instance);
	}
}
}
