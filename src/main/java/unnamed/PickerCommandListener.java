package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Emoticon picker of a chat: OK appends the chosen emoticon's text to the chat input, and both OK
 * and back return to the chat.
 */
final class PickerCommandListener implements CommandListener {

    private final ChatCommandListener chatListener;
    private final GridItem picker;
    private final Displayable previous;

    PickerCommandListener(ChatCommandListener chatListener, GridItem picker, Displayable previous) {
        this.chatListener = chatListener;
        this.picker = picker;
        this.previous = previous;
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == ChatScreen.okCommand) {
            MultiTapTextItem input = ChatCommandListener.getInput(chatListener);
            input.setText(input.getText() + picker.getSelected().text);
        }
        Midlet.SetDisplay(previous);
    }
}
