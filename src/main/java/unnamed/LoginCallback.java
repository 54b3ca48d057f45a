/*
 * A ResultListener that accepts every file. When the browser returns a result, it shows a wait
 * message and passes the result to a new FileReceiveThread, which is given this callback. The
 * static accessors expose the handler and the screen.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

final class LoginCallback implements ResultListener {
    
private final FileTransferItem handler;
private final Displayable screen;

LoginCallback(FileTransferItem handler, Displayable screen) {
    
	this.handler = handler;
	this.screen = screen;
}

public final boolean accepts(FileItem file) {
	return true;
}

public final void handleResult(FileBrowser browser, Object result) {
	browser.showProgress(Localization.getText("please_wait"));
	new FileReceiveThread(this, result, browser).start();
}

static FileTransferItem getHandler(LoginCallback callback) {
	return callback.handler;
}

static Displayable getScreen(LoginCallback callback) {
	return callback.screen;
}

}
