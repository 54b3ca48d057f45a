/*
 * Handles the answer to a confirmation prompt. Yes shows a "please wait" screen on the canvas and
 * starts an IgnoreUserThread with this listener. Any other answer returns to the canvas.
 * getChatListener lets that thread reach the ChatCommandListener.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class ConfirmCommandListener implements CommandListener {
    private final ItemCanvas canvas;
    private final ChatCommandListener chatListener;

    ConfirmCommandListener(ChatCommandListener chatListener, ItemCanvas canvas) {
        super();
        this.chatListener = chatListener;
        this.canvas = canvas;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if(command == ChatScreen.yesCommand) {
            ItemCanvas current;
            (current = this.canvas).showProgress(Localization.getText("please_wait"));
            (new IgnoreUserThread(this)).start();
        }
        else {
            Midlet.SetDisplay(this.canvas);
        }

    }

    static ChatCommandListener getChatListener(ConfirmCommandListener listener) {
        return listener.chatListener;
    }
}
