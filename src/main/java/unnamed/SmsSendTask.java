package unnamed;

import app.messenger.Midlet;

/**
 * Sends the SMS form's text to its number off the UI thread, then returns to the screen the form
 * was opened from; a failure shows "unable" on the form.
 */
final class SmsSendTask implements Runnable {

    private final SmsCommandListener listener;

    SmsSendTask(SmsCommandListener listener) {
        this.listener = listener;
    }

    public final void run() {
        try {
            SmsCommandListener.getOwner(listener).session.sendSms(SmsCommandListener.getNumberField(listener).getText(),
                    SmsCommandListener.getMessageField(listener).getText());
            Midlet.SetDisplay(SmsCommandListener.getReturnDisplay(listener));
        } catch (Exception e) {
            SmsCommandListener.getForm(listener).showMessage(Localization.getText("unable"));
        }
    }
}
