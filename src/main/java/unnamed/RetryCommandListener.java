/*
 * Handles a yes/no prompt about a contact. Cancel returns to the previous ChatScreen. OK turns the
 * current displayable into a cancellable "please wait" screen handled by a ThreadExitListener,
 * then runs a GroupRenameTask on a thread recorded as the owner's workerThread. Other commands do
 * nothing. The static getters expose the captured fields to the task.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class RetryCommandListener implements CommandListener {
    private final ChatScreen previous;
    private final ItemCanvas canvas;
    private final YahooContactItem buddy;
    private final ChatScreen owner;

    RetryCommandListener(ChatScreen owner, ChatScreen previous, ItemCanvas canvas, YahooContactItem buddy) {
        super();
        this.owner = owner;
        this.previous = previous;
        this.canvas = canvas;
        this.buddy = buddy;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if(command == ChatScreen.cancelCommand) {
            Midlet.iDisplay.setCurrent(previous);
        }
        else if(command == ChatScreen.okCommand) {
            ItemCanvas current;
            MessageView waitScreen;
            (waitScreen = (current = (ItemCanvas)displayable).showProgress(Localization.getText("please_wait"))).addCommand(ChatScreen.cancelCommand);
            waitScreen.setCommandListener(new ThreadExitListener(this, current));

            // The task receives this listener and reads the owner, canvas, contact and previous
            // screen through the static getters.
            GroupRenameTask task = new GroupRenameTask(this);
            Thread thread = new Thread(task);
            this.owner.workerThread = thread;
            thread.start();
        }

    }

    static ChatScreen getOwner(RetryCommandListener listener) {
        return listener.owner;
    }

    static ItemCanvas getCanvas(RetryCommandListener listener) {
        return listener.canvas;
    }

    static YahooContactItem getBuddy(RetryCommandListener listener) {
        return listener.buddy;
    }

    static ChatScreen getPrevious(RetryCommandListener listener) {
        return listener.previous;
    }
}
