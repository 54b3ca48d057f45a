/*
 * Handles the rename-group form. OK checks the new name, then shows a cancellable "please wait"
 * screen and runs a MessageSendTask with that name and a new Flag on a thread recorded as the
 * owner's workerThread. Any other command returns to the previous screen. The static getters let
 * the task and MessageCancelListener reach the owner, canvas, group and previous screen.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class RenameGroupListener implements CommandListener {
    private final MultiTapTextItem nameField;
    private final ExpandableItem group;
    private final ItemCanvas canvas;
    private final Displayable previous;
    private final ChatScreen owner;

    RenameGroupListener(ChatScreen owner, MultiTapTextItem nameField, ExpandableItem group, ItemCanvas canvas, Displayable previous) {
        super();
        this.owner = owner;
        this.nameField = nameField;
        this.group = group;
        this.canvas = canvas;
        this.previous = previous;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if(command == ChatScreen.okCommand) {
            String name;
            // An empty name or one equal to the current name (compareTo, case-sensitive) does
            // nothing and leaves the form open.
            if((name = this.nameField.getText()).length() > 0 && name.compareTo(this.group.label) != 0) {
                // A name already held by a session group shows a message, and no task is started.
                if(this.owner.session.groups.find(name) != null) {
                    this.canvas.showMessage(Localization.getText("rename_group_exist"));
                    return;
                }

                // Each attempt gets its own Flag, starting false, which is handed to the task.
                Flag flag = new Flag(false);
                MessageView waitScreen;
                (waitScreen = this.canvas.showProgress(Localization.getText("please_wait"))).addCommand(ChatScreen.cancelCommand);
                waitScreen.setCommandListener(new MessageCancelListener(this));
                MessageSendTask task = new MessageSendTask(this, name, flag);
                Thread thread = new Thread(task);
                // The thread is recorded on the owner before it starts, so the cancel handler can
                // reach it.
                this.owner.workerThread = thread;
                thread.start();
            }
        }
        else {
            Midlet.SetDisplay(this.previous);
        }

    }

    static ChatScreen getOwner(RenameGroupListener listener) {
        return listener.owner;
    }

    static ItemCanvas getCanvas(RenameGroupListener listener) {
        return listener.canvas;
    }

    static ExpandableItem getGroup(RenameGroupListener listener) {
        return listener.group;
    }

    static Displayable getPrevious(RenameGroupListener listener) {
        return listener.previous;
    }
}
