/*
 * Handles a yes/no prompt about a contact. Cancel returns to the previous screen. OK shows a
 * cancellable "please wait" screen and runs an ActionCommitter on a new thread. The static getters
 * let ActionCommitter and ConnectionCancelListener, which receive this listener, reach the
 * captured owner, canvas, contact and previous screen.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class CancelLoadListener implements CommandListener {
    private final Displayable previous;
    private final ItemCanvas canvas;
    private final YahooContactItem buddy;
    private final ChatScreen owner;

    CancelLoadListener(ChatScreen owner, Displayable previous, ItemCanvas canvas, YahooContactItem buddy) {
        super();
        this.owner = owner;
        this.previous = previous;
        this.canvas = canvas;
        this.buddy = buddy;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if(command == ChatScreen.cancelCommand) {
            Midlet.SetDisplay(this.previous);
        }
        else if(command == ChatScreen.okCommand) {
            MessageView waitScreen;
            (waitScreen = this.canvas.showProgress(Localization.getText("please_wait"))).addCommand(ChatScreen.cancelCommand);
            waitScreen.setCommandListener(new ConnectionCancelListener(this));
            ActionCommitter committer = new ActionCommitter(this);
            Thread thread = new Thread(committer);
            // The thread is stored on the owner before it starts, so a cancel handler that reads
            // owner.workerThread finds this thread.
            this.owner.workerThread = thread;
            thread.start();
        }

    }

    static ChatScreen getOwner(CancelLoadListener listener) {
        return listener.owner;
    }

    static ItemCanvas getCanvas(CancelLoadListener listener) {
        return listener.canvas;
    }

    static YahooContactItem getBuddy(CancelLoadListener listener) {
        return listener.buddy;
    }

    static Displayable getPrevious(CancelLoadListener listener) {
        return listener.previous;
    }
}
