/*
 * Dispatches the commands of a chat screen. Back and End conversation return to the roster,
 * dropping the conversation when it is empty or ended. Appear offline or online runs a
 * CommandSwapTask on the controller's workerThread behind a cancellable wait screen. The remaining
 * commands open the add-contact, smiley, detail, SMS, ignore-confirm and file-browser screens, or
 * send a buzz. Anything unhandled goes on to owner.commandAction. The static accessors expose
 * fields to the helper listeners and tasks built here.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class ChatCommandListener implements CommandListener {

    private final ConversationItem chat;
    private final ChatScreen owner;
    private final Displayable returnDisplay;
    private final YahooContactItem contact;
    private final MultiTapTextItem input;
    private final ConversationItem otherChat;
    private final ChatScreen controller;

    ChatCommandListener(ChatScreen controller, ConversationItem chat, ChatScreen owner, Displayable returnDisplay, YahooContactItem contact, MultiTapTextItem input, ConversationItem otherChat)
    {
        this.controller= controller;
        this.chat= chat;
        this.owner= owner;
        this.returnDisplay= returnDisplay;
        this.contact= contact;
        this.input= input;
        this.otherChat= otherChat;
    }

    public final void commandAction(Command c, Displayable d)
    {
        if (c == ChatScreen.cmdBack) {
            // The size is read before clearReferences is called. A zero count means the
            // conversation held no items and is removed from the group below.
            int itemCount= chat.itemList.size;
            chat.clearReferences();
            controller.rosterView.setData(true, controller.session.ownBuddy);
            controller.rosterView.setScreen(owner);
            if (itemCount == 0) {
                // Removal failures are swallowed so the unread count is still updated and the
                // display still returns.
                try {
                    controller.conversationGroup.removeChild(chat);
                    if (chat.contact != null) chat.contact.conversation= null;
                    chat.contact= null;
                } catch (Exception ex) {}
            }
            controller.updateUnreadCount();
            Midlet.SetDisplay(returnDisplay);
        } else if (c == ChatScreen.cmdEndConversation) {
            chat.deleteConversation();
            controller.rosterView.setData(true, controller.session.ownBuddy);
            controller.rosterView.setScreen(owner);
            // The shared unread count goes down only when this conversation was counted as unread.
            if (chat.unread) --ChatScreen.unreadCount;
            try {
                if (chat.contact != null) chat.contact.conversation= null;
                controller.conversationGroup.removeChild(chat);
                if (chat.contact != null) chat.contact.conversation= null;
                chat.contact= null;
            } catch (Exception ex) {}
            Midlet.SetDisplay(returnDisplay);
        } else if (c == ChatScreen.cmdAppearOffline || c == ChatScreen.cmdAppearOnline) {
            // Precondition: d must be an ItemCanvas here, because the cast is unchecked.
            ItemCanvas tc= (ItemCanvas) d;
            MessageView form= tc.showProgress(Localization.getText("please_wait"));
            form.addCommand(ChatScreen.cancelCommand);
            form.setCommandListener(new WorkerCancelListener(controller, tc));
            // The task receives the chosen command and display, so one handler serves both the
            // offline and the online command.
            CommandSwapTask updater= new CommandSwapTask(this, c, d);
            controller.workerThread= new Thread(updater);
            controller.workerThread.start();
        } else if (c == ChatScreen.cmdAddContact) {        
            controller.showAddContact(contact.yahooId, d, "yahoo");
        } else if (c == ChatScreen.cmdAddSmiley) {
            ItemCanvas tc= new ItemCanvas(Localization.getText("smiley"));
            GridItem picker= new GridItem(tc);         
            tc.appendItem(picker);
            tc.scheduleRedraw();
            tc.addCommand(ChatScreen.okCommand);
            tc.addCommand(ChatScreen.cmdBack);
            tc.setCommandListener(new PickerCommandListener(this, picker, d));
            Midlet.SetDisplay(tc);
        } else if (c == ChatScreen.cmdContactDetail) {
            controller.showContactDetail(contact, d);
        } else if (c == ChatScreen.cmdBuzz) {
            try {
                // A buzz is stored as the text "<ding>" with type 1 and a timestamp in whole
                // seconds, for example 1700000000123 ms becomes 1700000000.
                TextItem msg= chat.addMessage(controller.currentChat, (byte) 1, "<ding>", ( int )( System.currentTimeMillis() / 1000L ));
                msg.style= 2;
                input.setText("");
                // Removing and re-adding moves this conversation to the end of the group's
                // children.
                controller.conversationGroup.children.remove(chat);
                controller.conversationGroup.children.add(chat);
                chat.refresh();
                ChatScreen.startSession(controller.session, contact, otherChat, msg, "<ding>");
            } catch (Exception ex) {
                /* let it fail silently */
            }
        } else if (c == ChatScreen.cmdSendSms) {
            controller.composeMessage(contact, null, d);
        } else if (c == ChatScreen.cmdIgnoreUser) {
            ItemCanvas tc;
            // The confirmation is raised over d when it is an ItemCanvas, otherwise over the owner
            // screen.
            if (d instanceof ItemCanvas)
                tc= ( ItemCanvas ) d;
            else
                tc= owner;
            MessageView form= tc.createMessage(Localization.getText("ignore_confirm"));
            form.addCommand(ChatScreen.yesCommand);
            form.addCommand(ChatScreen.noCommand);
            Midlet.SetDisplay(form);
            form.setCommandListener(new ConfirmCommandListener(this, tc));
        } else if (c == ChatScreen.cmdSendFile) {
            FileBrowser fs= new FileBrowser(Localization.getText("file_select"), false, d, new ImageLoadChecker(this, d));
            Midlet.iDisplay.setCurrent(fs);
        }
        else owner.commandAction(c, d);
    }

    static ChatScreen getController(ChatCommandListener l)
    { return l.controller; }

    static YahooContactItem getContact(ChatCommandListener l)
    { return l.contact; }

    static MultiTapTextItem getInput(ChatCommandListener l)
    { return l.input; }

    /**
     * Returns otherChat, not the chat field.
     */
    static ConversationItem getChat(ChatCommandListener l)
    { return l.otherChat; }

    static Displayable getReturnDisplay(ChatCommandListener l)
    { return l.returnDisplay; }

}
