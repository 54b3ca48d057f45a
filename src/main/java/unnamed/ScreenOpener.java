/*
 * Builds the ignore-list form and shows it only while ignoreListLoaded is set;
 * CancelAndResetListener clears that flag on cancel.
 */
package unnamed;

import app.messenger.Midlet;

final class ScreenOpener implements Runnable {
    private final ChatScreen owner;

    ScreenOpener(ChatScreen owner) {
        this.owner = owner;
    }

    /**
     * Runs this operation.
     *
     * @see Runnable#run()
     */
    public final void run() {
        IgnoreListForm form = new IgnoreListForm(this.owner.rootItem);
        if (this.owner.ignoreListLoaded) {
            Midlet.SetDisplay(form);
        }

    }
}
