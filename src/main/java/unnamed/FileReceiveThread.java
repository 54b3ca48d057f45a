/*
 * For a FolderItem result, stores the folder on the transfer item that LoginCallback.getHandler
 * returns. It then accepts the transfer through the shared ChatScreen session and shows the
 * callback's screen.
 */
package unnamed;

import app.messenger.Midlet;

/**
 * Handles the result of the folder browser. Only a FolderItem result is used; any other result is
 * ignored.
 */
final class FileReceiveThread extends Thread {

    private final Object result;
    private final FileBrowser dialog;
    private final LoginCallback owner;

    FileReceiveThread(LoginCallback owner, Object result, FileBrowser dialog) {
        this.owner= owner;
        this.result= result;
        this.dialog= dialog;
    }

    public final void run()
    {
        if (result instanceof FolderItem) {
            try {
                LoginCallback.getHandler(owner).currentFile= (FolderItem) result;
                // The third argument true accepts the transfer, using the peer and key held by the
                // transfer item.
                ChatScreen.instance.session.respondFileTransfer(LoginCallback.getHandler(owner).peer, LoginCallback.getHandler(owner).transferKey, true);
                Midlet.iDisplay.setCurrent(LoginCallback.getScreen(owner));
            }
            catch (Exception ex) {
                // The error text is formatted with the exception's message and shown on the folder
                // browser.
                dialog.showMessage(Localization.format("error_recv_file", new Object[] {
                        ex.getMessage()}));
            }
        }
    }

}
