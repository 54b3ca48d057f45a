/*
 * Handles the commands of a screen owned by a ChatScreen. Every command first interrupts the
 * owner's status thread. The OK command shows a progress message that has a cancel command, then
 * runs a SendResponseTask on a new worker thread. The remove-picture command resets the user's own
 * avatar to the default image. Any other command returns to the previous screen. The static
 * accessors hand the captured fields to other classes that receive this listener.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class ConnectListener implements CommandListener {

private final ItemCanvas view;
private final ChoiceItem list;
private final MultiTapTextItem inputField;
private final Displayable previous;

private final ImageItem transport;

private final ChatScreen owner;

ConnectListener(ChatScreen owner, ItemCanvas view, ChoiceItem connectionList, MultiTapTextItem inputField, Displayable previous, ImageItem transport) {
    
	this.owner = owner;
	this.view = view;
	this.list = connectionList;
	this.inputField = inputField;
	this.previous = previous;
	this.transport = transport;
}

public final void commandAction(Command c, Displayable d) {
	// Any exception from the interrupt is swallowed, including one from a null thread, so the
	// command is still handled.
	try { owner.statusThread.interrupt(); }
	catch (Exception e) { }
	if (c == ChatScreen.okCommand) {
	    MessageView loading = view.showProgress(Localization.getText("please_wait"));
	    loading.addCommand(ChatScreen.cancelCommand);
	    // Cancelling the progress screen is routed through a RecordExitListener that holds this
	    // listener.
	    loading.setCommandListener(new RecordExitListener(this));
	    SendResponseTask sendResponse = new SendResponseTask(this);
	    // The thread is stored on the owner, which replaces any earlier reference, so other code
	    // can reach the running task.
	    owner.workerThread = new Thread(sendResponse);
	    owner.workerThread.start();
	} else if (c == ChatScreen.cmdRemovePicture) {
	    owner.session.ownBuddy.avatar = YahooConnection.defaultAvatar;
	    // The image item is updated right away so the change shows on screen.
	    transport.setImage(owner.session.ownBuddy.avatar);
	} else {
	    Midlet.iDisplay.setCurrent(previous);
	}
}

/**
 * The accessors are static and take the listener as an argument rather than being instance
 * methods.
 */
static ChatScreen getOwner(ConnectListener listener) {
	return listener.owner;
}

static ItemCanvas getView(ConnectListener listener) {
	return listener.view;
}

static ChoiceItem getList(ConnectListener listener) {
	return listener.list;
}

static MultiTapTextItem getInputField(ConnectListener listener) {
	return listener.inputField;
}

static Displayable getPrevious(ConnectListener listener) {
	return listener.previous;
}
}
