/*
 * A file-browser result listener that accepts every file. When a FileItem is chosen, it shows a
 * cancellable "please wait" screen handled by a ReturnListener and starts a TransferThread with
 * that file. The static getters let those helpers reach the chat listener and the previous screen.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

final class ImageLoadChecker implements ResultListener {
    private final Displayable previous;
    private final ChatCommandListener chatListener;

    ImageLoadChecker(ChatCommandListener chatListener, Displayable previous) {
        super();
        this.chatListener = chatListener;
        this.previous = previous;
    }

    public final boolean accepts(FileItem file) {
        return true;
    }

    public final void handleResult(FileBrowser browser, Object result) {
        // Results that are not a FileItem start nothing.
        if(result instanceof FileItem) {
            MessageView waitScreen;
            (waitScreen = browser.showProgress(Localization.getText("please_wait"))).addCommand(ChatScreen.cancelCommand);
            waitScreen.setCommandListener(new ReturnListener(this));
            (new TransferThread(this, result)).start();
        }

    }

    static Displayable getPrevious(ImageLoadChecker checker) {
        return checker.previous;
    }

    static ChatCommandListener getChatListener(ImageLoadChecker checker) {
        return checker.chatListener;
    }
}
