/*
 * Copies text typed in a full-screen text box back into a multi-tap item, then returns to that
 * item's screen. The item's clear command is switched only when the text changes between empty and
 * non-empty.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

final class TextInputListener implements CommandListener {

    private final Command okCommand;

    private final TextBox textBox;
    private final MultiTapTextItem owner;

    TextInputListener(MultiTapTextItem owner, Command okCommand, TextBox textBox) {
        this.owner = owner;
        this.okCommand = okCommand;
        this.textBox = textBox;
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            // Emptiness is checked before the text is replaced, so it compares old and new.
            boolean wasEmpty = owner.text == null || owner.text.length() == 0;

            owner.text = new StringBuffer(textBox.getString());
            owner.cursorPos = owner.text.length();
            // Fires only when emptiness changed: old empty and new "hi" gives true XOR false, so
            // clear is enabled; old "hi" and new empty disables it.
            if (wasEmpty ^ (owner.cursorPos == 0)) {
                if (wasEmpty) {
                    owner.enableClearCommand();
                } else {
                    owner.disableClearCommand();
                }
            }
        }
        // Every command, not only OK, restarts the blink and goes back to the item's screen.
        owner.startCursorBlink();
        Midlet.SetDisplay(owner.screen);
    }

}
