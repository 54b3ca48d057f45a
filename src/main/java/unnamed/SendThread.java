/*
 * Does the same work as SendRunnable, but as a Thread subclass: run fetches the avatar at size 96
 * through the owner's session, sets it on the image item and schedules a redraw. Any failure is
 * swallowed.
 */
package unnamed;

/*
 * Thread for async loading of buddy's avatars
 */
final class SendThread extends Thread {

private final ImageItem transport;
private final YahooContactItem buddy;
private final ItemCanvas view;
private final ChatScreen owner;

SendThread(ChatScreen owner, ImageItem target, YahooContactItem buddy, ItemCanvas view) {
    
	this.owner = owner;
	this.transport = target;
	this.buddy = buddy;
	this.view = view;
}

public final void run() {
	try {
	    transport.setImage(owner.session.fetchAvatar(buddy, 96));
	    view.scheduleRedraw();
	} catch (Exception e) {}
}
}
