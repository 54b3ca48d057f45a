/*
 * Ignores a contact on a worker thread. The server-side ignore request is sent first. Then the
 * chat, its contact link, matching pending requests and the contact entries are removed locally,
 * and the return screen shows the result. All state is reached through the static accessors of
 * ConfirmCommandListener and ChatCommandListener. Server errors are turned into localized messages
 * by matching their exact text.
 */
package unnamed;

import app.messenger.Midlet;

final class IgnoreUserThread extends Thread {
    private final ConfirmCommandListener owner;

    IgnoreUserThread(ConfirmCommandListener owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            // If adding to the ignore list throws, the catch below runs before any local state is
            // touched.
            ChatCommandListener.getController(ConfirmCommandListener.getChatListener(this.owner)).session.addToIgnoreList(ChatCommandListener.getContact(ConfirmCommandListener.getChatListener(this.owner)));
            ChatCommandListener.getChat(ConfirmCommandListener.getChatListener(this.owner)).deleteConversation();
            if (ChatCommandListener.getChat(ConfirmCommandListener.getChatListener(this.owner)).contact != null) {
                ChatCommandListener.getChat(ConfirmCommandListener.getChatListener(this.owner)).contact.conversation = null;
            }

            ChatCommandListener.getController(ConfirmCommandListener.getChatListener(this.owner)).conversationGroup.removeChild(ChatCommandListener.getChat(ConfirmCommandListener.getChatListener(this.owner)));
            if (ChatCommandListener.getChat(ConfirmCommandListener.getChatListener(this.owner)).contact != null) {
                ChatCommandListener.getChat(ConfirmCommandListener.getChatListener(this.owner)).contact.conversation = null;
            }

            // Both links between chat and contact are cut: first the contact's conversation field
            // above, then the chat's contact here.
            ChatCommandListener.getChat(ConfirmCommandListener.getChatListener(this.owner)).contact = null;
            ChatCommandListener.getController(ConfirmCommandListener.getChatListener(this.owner)).conversationGroup.removeChild(ChatCommandListener.getChat(ConfirmCommandListener.getChatListener(this.owner)));

            ListNode node;
            RequestItem request;
            // Every request item whose request equals the ignored contact is removed.
            for (node = ChatCommandListener.getController(ConfirmCommandListener.getChatListener(this.owner)).requestGroup.children.head; node != null; node = node.next) {
                if ((request = (RequestItem) node.value).request.equals(ChatCommandListener.getContact(ConfirmCommandListener.getChatListener(this.owner)))) {
                    request.removeRequest();
                }
            }

            // Failures in this cleanup are ignored, so the success message still appears once the
            // ignore itself has succeeded.
            try {
                ChatCommandListener.getController(ConfirmCommandListener.getChatListener(this.owner)).conversationGroup.children.remove(ChatCommandListener.getContact(ConfirmCommandListener.getChatListener(this.owner)));
                ChatCommandListener.getController(ConfirmCommandListener.getChatListener(this.owner)).contactForm.repaint();
                ChatCommandListener.getController(ConfirmCommandListener.getChatListener(this.owner)).session.contacts.remove(ChatCommandListener.getContact(ConfirmCommandListener.getChatListener(this.owner)));
            } catch (Exception e) {
            }

            // The return display is cast to ItemCanvas, repainted, and then shown with the
            // finish_ignore message.
            ItemCanvas screen;
            (screen = (ItemCanvas) ChatCommandListener.getReturnDisplay(ConfirmCommandListener.getChatListener(this.owner))).repaint();
            Midlet.SetDisplay(screen);
            screen.showMessage(Localization.getText("finish_ignore"));
        } catch (Exception e) {
            ItemCanvas screen;
            Midlet.SetDisplay(screen = (ItemCanvas) ChatCommandListener.getReturnDisplay(ConfirmCommandListener.getChatListener(this.owner)));
            // Messages are matched exactly, and each test checks for null first because an
            // exception may carry no message; for example, "User Exists Error (2,400)" shows the
            // already_ignore text.
            if (e.getMessage() != null && e.getMessage().equals("Invalid Argument Error (-1005,400)")) {
                screen.showMessage(Localization.getText("error_ignore_message"));
            } else if (e.getMessage() != null && e.getMessage().equals("User Exists Error (2,400)")) {
                screen.showMessage(Localization.getText("already_ignore"));
            } else if (e.getMessage() != null && (e.getMessage().compareTo("User Does Not Exist Error (3,400)") == 0 || e.getMessage().compareTo("Max Pending Authorizations (42,400)") == 0)) {
                screen.showMessage(Localization.getText("yahoo_error_-1001"));
            } else {
                screen.showMessage(Localization.getText("unable"));
            }
        }
    }
}
