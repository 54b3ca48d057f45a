/*
 * Removes a contact on a worker thread. The contact is first dropped from its first group on the
 * server. Its conversations, group entry and session entry are then removed locally, and the
 * previous screen is shown again. All state is reached through CancelLoadListener's static
 * accessors on the owner.
 */
package unnamed;

import app.messenger.Midlet;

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
            // Only the first group in the contact's group list is used, both for the server call
            // and for the local removal below.
            ExpandableItem group = (ExpandableItem) CancelLoadListener.getBuddy(this.owner).groups.head.value;
            // The server call comes first, so if it throws, the catch below runs before any local
            // state has changed.
            CancelLoadListener.getOwner(this.owner).session.removeBuddyFromGroup(CancelLoadListener.getBuddy(this.owner).yahooId, CancelLoadListener.getBuddy(this.owner).protocol, group.label);
            CancelLoadListener.getBuddy(this.owner).offline = false;

            // Every conversation whose contact is this buddy is deleted and taken out of the
            // conversation group.
            for (ListNode node = CancelLoadListener.getOwner(this.owner).conversationGroup.children.head;
                 node != null; node = node.next) {
                ConversationItem conversation;
                if ((conversation = (ConversationItem) node.value).contact == CancelLoadListener.getBuddy(this.owner)) {
                    conversation.deleteConversation();
                    CancelLoadListener.getOwner(this.owner).conversationGroup.removeChild(conversation);
                }
            }

            CancelLoadListener.getOwner(this.owner).updateUnreadCount();
            CancelLoadListener.getBuddy(this.owner).presenceState = -999;
            CancelLoadListener.getBuddy(this.owner).online = false;
            group.removeChild(CancelLoadListener.getBuddy(this.owner));
            CancelLoadListener.getOwner(this.owner).session.contacts.remove(CancelLoadListener.getBuddy(this.owner));
            Midlet.SetDisplay(CancelLoadListener.getPrevious(this.owner));
        } catch (Exception e) {
            // A closed connection gives no message; any other failure shows the 'unable' text and
            // leaves the current screen as it is.
            if (!"Connection closed".equals(e.getMessage()) && !"Connection has been closed".equals(e.getMessage())) {
                CancelLoadListener.getCanvas(this.owner).showMessage(Localization.getText("unable"));
            }
        }

    }
}
