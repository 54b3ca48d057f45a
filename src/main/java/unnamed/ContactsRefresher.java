/*
 * Reloads the whole contact list on a worker thread. A progress screen with a cancel command is
 * shown, then the session's contacts and groups are emptied and fetched again. The list is rebuilt
 * before the owner screen returns.
 */
package unnamed;

import app.messenger.Midlet;

final class ContactsRefresher implements Runnable {
    private final ItemCanvas returnScreen;
    private final ChatScreen owner;

    ContactsRefresher(ChatScreen owner, ItemCanvas returnScreen) {
        this.owner = owner;
        this.returnScreen = returnScreen;
    }

    /**
     * Runs this operation.
     *
     * @see Runnable#run()
     */
    public final void run() {
        MessageView waitScreen = this.owner.showProgress(Localization.getText("refreshing_contacts"));
        waitScreen.addCommand(ChatScreen.cancelCommand);
        waitScreen.setCommandListener(new RefreshCancelListener(this));

        // Failures are swallowed, so an error brings neither a message nor a screen change.
        try {
            // Removing from the last index down keeps each remaining index valid while the list
            // shrinks.
            for (int i = this.owner.session.contacts.size - 1; i >= 0; --i) {
                this.owner.session.contacts.removeAt(i);
            }

            for (int i = this.owner.session.groups.size - 1; i >= 0; --i) {
                this.owner.session.groups.removeAt(i);
            }

            this.owner.session.fetchContacts();
            this.owner.rebuildList();
            Midlet.SetDisplay(this.owner);
            System.gc();
        } catch (Exception e) {
        }
    }

    static ChatScreen getOwner(ContactsRefresher refresher) {
        return refresher.owner;
    }

    static ItemCanvas getReturnScreen(ContactsRefresher refresher) {
        return refresher.returnScreen;
    }
}
