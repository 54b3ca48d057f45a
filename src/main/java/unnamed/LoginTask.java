package unnamed;

import app.messenger.Midlet;

/**
 * Adds the contact entered in the add-contact form to the chosen group, off the UI thread, then
 * returns to the screen the form was opened from; a failure shows "unable" on the form.
 */
final class LoginTask implements Runnable {

    private final AccountAddListener listener;

    LoginTask(AccountAddListener listener) {
        this.listener = listener;
    }

    public final void run() {
        try {
            String id = AccountAddListener.getNameField(listener).getText();
            String network = AccountAddListener.getService(listener).selectedIndex == 1 ? "msn" : "yahoo";
            // As in the form's check, only an MSN id keeps its "@domain" part.
            if (network.equals("yahoo") && id.indexOf("@") > 0) {
                id = id.substring(0, id.indexOf("@"));
            }
            AccountAddListener.getOwner(listener).session.addBuddy(id, network,
                    AccountAddListener.getServiceList(listener).getSelectedOption(),
                    AccountAddListener.getPasswordField(listener).getText());
            Midlet.SetDisplay(AccountAddListener.getReturnDisplay(listener));
        } catch (Exception e) {
            AccountAddListener.getForm(listener).showMessage(Localization.getText("unable"));
        }
    }
}
