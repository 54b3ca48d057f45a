/*
 * Renames a group on a worker thread through the owner's session, rebuilds the list and returns to
 * the previous screen.
 */
package unnamed;

import app.messenger.Midlet;

final class MessageSendTask implements Runnable {
    private final String text;
    private final Flag message;
    private final RenameGroupListener owner;

    MessageSendTask(RenameGroupListener owner, String text, Flag message) {
        this.owner = owner;
        this.text = text;
        this.message = message;
    }

    /**
     * Runs this operation.
     *
     * @see Runnable#run()
     */
    public final void run() {
        try {
            // The Flag value is passed along unchanged with the new name.
            RenameGroupListener.getOwner(this.owner).session.renameGroup(RenameGroupListener.getGroup(this.owner), this.text, this.message);
            RenameGroupListener.getOwner(this.owner).rebuildList();
            Midlet.SetDisplay(RenameGroupListener.getPrevious(this.owner));
        } catch (Exception e) {
            // A closed-connection message produces no text; any other failure shows the 'unable'
            // text on the owner's canvas without changing screens.
            if (!"Connection closed".equals(e.getMessage()) && !"Connection has been closed".equals(e.getMessage())) {
                RenameGroupListener.getCanvas(this.owner).showMessage(Localization.getText("unable"));
            }
        }

    }
}
