package unnamed;

import app.messenger.Midlet;

/**
 * Removes a contact from its group on the server, then drops its conversations, group entry and
 * contact entry locally.
 */
final class ActionCommitter implements Runnable {
    private final CancelLoadListener owner;

    ActionCommitter(CancelLoadListener owner) {
        this.owner = owner;
    }

    /**
     * Runs this operation.
     *
     * @see Runnable#run()
     */
    public final void run() {
        try {
            // The contact's first listener is taken as its group.
            ExpandableItem group = (ExpandableItem) CancelLoadListener.getContact(this.owner).listeners.head.value;
            // The server call comes first; if it throws, no local state changes.
            CancelLoadListener.getOwner(this.owner).session.removeBuddyFromGroup(CancelLoadListener.getContact(this.owner).yahooId, CancelLoadListener.getContact(this.owner).protocol, group.label);
            CancelLoadListener.getContact(this.owner).offline = false;

            // Every conversation whose data is this contact is deleted and removed from the
            // conversation group.
            for (ListNode node = CancelLoadListener.getOwner(this.owner).conversationGroup.children.head;
                 node != null; node = node.next) {
                ConversationItem conversation;
                if ((conversation = (ConversationItem) node.value).data == CancelLoadListener.getContact(this.owner)) {
                    conversation.deleteConversation();
                    CancelLoadListener.getOwner(this.owner).conversationGroup.removeChild(conversation);
                }
            }

            CancelLoadListener.getContact(this.owner).presenceState = -999;
            CancelLoadListener.getContact(this.owner).online = false;
            group.removeChild(CancelLoadListener.getContact(this.owner));
            CancelLoadListener.getOwner(this.owner).session.contacts.remove(CancelLoadListener.getContact(this.owner));
            Midlet.SetDisplay(CancelLoadListener.getNextScreen(this.owner));
        } catch (Exception e) {
            // Connection-closed errors show no message; any other failure shows "unable" on the
            // return screen.
            if (!e.getMessage().equals("Connection closed") && !e.getMessage().equals("Connection has been closed")) {
                CancelLoadListener.getReturnScreen(this.owner).showMessage(Localization.getText("unable"));
            }
        }

    }
}
