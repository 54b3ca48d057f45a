/*
 * On OK with both the number and the message filled, shows a cancellable "sending" screen and
 * starts an SmsSendTask on the owner's workerThread. Otherwise it shows a message naming the empty
 * field. Any other command returns to the saved display. The static accessors let the send and
 * cancel helpers read this form's state.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/** Handles commands of the SMS form: OK sends, any other command goes back */
final class SmsCommandListener implements CommandListener {

    private final ChatScreen owner;
    private final TitledScreen form;
    private final MultiTapTextItem numberField;
    private final MultiTapTextItem messageField;
    private final boolean flag;
    private final YahooContactItem contact;
    private final Displayable returnDisplay;

    SmsCommandListener(ChatScreen owner, MultiTapTextItem numberField, MultiTapTextItem messageField, TitledScreen form, boolean flag, YahooContactItem contact, Displayable returnDisplay)
    {
        this.owner= owner;
        this.numberField= numberField;
        this.messageField= messageField;
        this.form= form;
        this.flag= flag;
        this.contact= contact;
        this.returnDisplay= returnDisplay;
    }

    public final void commandAction(Command c, Displayable d)
    {
        if (c == ChatScreen.okCommand) {
            if (numberField.text.length() > 0 && messageField.text.length() > 0) {
                MessageView progress= form.showProgress(Localization.getText("sending_sms"));
                progress.addCommand(ChatScreen.cancelCommand);
                // Cancel on the wait screen goes to SmsCancelListener.
                progress.setCommandListener(new SmsCancelListener(this));
                SmsSendTask updater= new SmsSendTask(this);
                // The new thread replaces the owner's previous workerThread reference.
                owner.workerThread= new Thread(updater);
                owner.workerThread.start();
            } else if (!(numberField.text.length() != 0))
                form.showMessage(Localization.getText("empty_number_sms"));
            else if (!(messageField.text.length() != 0))
                form.showMessage(Localization.getText("empty_sms"));
        } else Midlet.SetDisplay(returnDisplay);
    }

    static ChatScreen getOwner(SmsCommandListener l)
    { return l.owner; }

    static TitledScreen getForm(SmsCommandListener l)
    { return l.form; }

    static MultiTapTextItem getNumberField(SmsCommandListener l)
    { return l.numberField; }

    static MultiTapTextItem getMessageField(SmsCommandListener l)
    { return l.messageField; }

    static boolean getFlag(SmsCommandListener l)
    { return l.flag; }

    static YahooContactItem getContact(SmsCommandListener l)
    { return l.contact; }

    static Displayable getReturnDisplay(SmsCommandListener l)
    { return l.returnDisplay; }

}
