/*
 * Shows the session's ignore list as one text item per entry and lets the user go back to the chat
 * screen or start a removal. The removal runs on a background thread behind a progress view that
 * has a cancel command.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;

public final class IgnoreListForm extends ItemCanvas {

    IgnoreListForm self;
    private Command removeCommand;
    Thread removeThread;
    int ignoreCount = 0;

    public IgnoreListForm(BaseItem rootItem) {
        self = this;
        this.rootItem = rootItem;


        setRootItem(this.rootItem, false);


        LinkedObjectList ignoreList = new LinkedObjectList();
        // If fetching the list throws, the empty list created above is kept, so the form falls
        // through to the empty-list message.
        try {
            ignoreList = ChatScreen.instance.session.getIgnoreList();
        } catch (Exception e) {
        }

        ListNode uinNode;
        if ((uinNode = ignoreList.head) == null) {
            // This replaces the whole command list with a single blank command, so neither remove
            // nor back is offered through it.
            showEmptyMessage();
        } else {
            removeCommand = new Command(Localization.getText("remove"), Command.SCREEN, 0);
            commands.add(removeCommand);
            commands.add(ChatScreen.cmdBack);

        }

        while (uinNode != null) {
            String uinStr = (String) uinNode.value;
            appendItem(new WrappedTextItem(uinStr, true));
            uinNode = uinNode.next;

            // ignoreCount ends equal to the number of nodes appended, for example 3 for a
            // three-entry list.
            ignoreCount++;
        }

        leftCommand = ChatScreen.cmdBack;

    }

    public final void showEmptyMessage() {
        appendItem(new WrappedTextItem(Localization.getText("empty_ignore_list"), false));
        Command info = new Command(" ", Command.SCREEN, 0);
        commands = new LinkedObjectList();
        commands.add(info);
    }

    public final void dispatchCommand(Command command) {
        if (command == ChatScreen.cmdBack) {
            Midlet.SetDisplay(ChatScreen.instance);
            return;
        }
        if (command == removeCommand) {
            IgnoreListForm screen_ = this;
            // The progress view's cancel goes to a CancelCommandListener given this form twice.
            // The LoadTask thread starts only after that view is set up.
            MessageView busy = showProgress(Localization.getText("remove_from_ignore_list"));
            busy.addCommand(ChatScreen.cancelCommand);
            busy.setCommandListener(new CancelCommandListener(this, screen_));
            LoadTask loadTask = new LoadTask(this);
            removeThread = new Thread(loadTask);
            removeThread.start();
        }
    }


}
