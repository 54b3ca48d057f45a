/*
 * Handles the commands of a screen that offers cancel, confirm and open-link actions while a
 * thread runs. Every command first interrupts that thread. Cancel then restores the previous
 * displayable. Confirm shows a wait screen and starts a save task on a fresh worker thread.
 * Open-link asks a yes/no question that a browser listener answers. The contact item, the four
 * text inputs and the other captured values reach those helpers through static accessors that take
 * the listener as their argument.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class BusyCommandListener
        implements CommandListener {

    /**
     * Interrupted on every command, whichever one is chosen; any exception from the interrupt is
     * ignored.
     */
    private final Thread runningThread;
    private final Displayable previous;
    private final ItemCanvas screen;
    private final YahooContactItem contactItem;
    /**
     * The four inputs are only stored here and are read back through the accessors below.
     */
    private final MultiTapTextItem firstInput;
    private final MultiTapTextItem secondInput;
    private final MultiTapTextItem thirdInput;
    private final MultiTapTextItem fourthInput;
    private final ChatScreen enclosing;

    BusyCommandListener(ChatScreen app, Thread runningThread, Displayable previous, ItemCanvas screen, YahooContactItem contactItem, MultiTapTextItem firstInput, MultiTapTextItem secondInput, MultiTapTextItem thirdInput, MultiTapTextItem fourthInput) {
        this.enclosing = app;
        this.runningThread = runningThread;
        this.previous = previous;
        this.screen = screen;
        this.contactItem = contactItem;
        this.firstInput = firstInput;
        this.secondInput = secondInput;
        this.thirdInput = thirdInput;
        this.fourthInput = fourthInput;
    }

    public final void commandAction(Command command, Displayable displayable) {
        try {
            this.runningThread.interrupt();
        } catch (Exception e) {
        }
        if (command == ChatScreen.cancelCommand) {
            // Cancel returns to the displayable captured at construction and starts no new worker.
            Midlet.iDisplay.setCurrent(this.previous);
        } else if (command == ChatScreen.okCommand) {
            // The wait screen's Back goes to a CancelListener. The task runs on a new thread
            // stored in the enclosing ChatScreen, which replaces any earlier reference there.
            MessageView waitScreen = this.screen.showProgress(
                    Localization.getText("please_wait"));
            waitScreen.addCommand(ChatScreen.cancelCommand);
            waitScreen.setCommandListener(new CancelListener(this));
            this.enclosing.workerThread = new Thread(new ProfileSaveTask(this));
            this.enclosing.workerThread.start();
        } else if (command == ChatScreen.cmdOpenLink) {
            // The cast requires the open-link command to come from an ItemCanvas; any other
            // displayable throws ClassCastException here, after the interrupt has already
            // happened.
            ItemCanvas canvas = (ItemCanvas) displayable;
            MessageView prompt = canvas.createMessage(Localization.getText("ask_search"));
            prompt.addCommand(ChatScreen.yesCommand);
            prompt.addCommand(ChatScreen.noCommand);
            // The yes and no answers go to a BrowserCommandListener that is given this listener,
            // so it can read the captured values through the accessors.
            prompt.setCommandListener(new BrowserCommandListener(this));
            Midlet.SetDisplay(prompt);
        }
    }

    // Accessors used by the listeners and tasks created above.
    static ChatScreen getApp(BusyCommandListener listener) {
        return listener.enclosing;
    }

    static ItemCanvas getScreen(BusyCommandListener listener) {
        return listener.screen;
    }

    static YahooContactItem getContactItem(BusyCommandListener listener) {
        return listener.contactItem;
    }

    static MultiTapTextItem getFirstInput(BusyCommandListener listener) {
        return listener.firstInput;
    }

    static MultiTapTextItem getSecondInput(BusyCommandListener listener) {
        return listener.secondInput;
    }

    static MultiTapTextItem getThirdInput(BusyCommandListener listener) {
        return listener.thirdInput;
    }

    static MultiTapTextItem getFourthInput(BusyCommandListener listener) {
        return listener.fourthInput;
    }

    static Displayable getPrevious(BusyCommandListener listener) {
        return listener.previous;
    }
}
