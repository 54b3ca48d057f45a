package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Appear offline or online to the contact of a chat, as ConnectTask does from the contact list.
 * On success the chat's command is swapped for the opposite one and the chat is shown again.
 */
final class CommandSwapTask implements Runnable {

    private final ChatCommandListener owner;
    private final Command command;
    private final Displayable chat;

    CommandSwapTask(ChatCommandListener owner, Command command, Displayable chat) {
        this.owner = owner;
        this.command = command;
        this.chat = chat;
    }

    public final void run() {
        try {
            ChatCommandListener.getController(owner).session.setStealth(true, ChatCommandListener.getContact(owner),
                    command == ChatScreen.cmdAppearOnline);
            Command other = command == ChatScreen.cmdAppearOnline ? ChatScreen.cmdAppearOffline : ChatScreen.cmdAppearOnline;
            for (ListNode node = ((ItemCanvas) chat).commands.head; node != null; node = node.next) {
                if (node.value == command) {
                    node.value = other;
                }
            }
            Midlet.SetDisplay(chat);
        } catch (Exception e) {
            ((ItemCanvas) chat).showMessage(Localization.getText("unable"));
        }
    }
}
