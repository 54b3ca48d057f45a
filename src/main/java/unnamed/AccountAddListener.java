/*
 * Handles OK and Cancel on the add-account form. OK checks the ID field, strips a domain part for
 * services other than msn, and refuses an ID whose buddy the session already knows and marks
 * offline. It then shows a wait screen with Cancel and starts a LoginTask on the owner's
 * workerThread. Cancel returns to the saved display. The static accessors let other classes that
 * hold this listener read its fields.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class AccountAddListener implements CommandListener {

    private final ChatScreen owner;
    private final ItemCanvas form;
    private final MultiTapTextItem nameField;
    private final ChoiceItem service;
    private final ChoiceItem serviceList;
    private final MultiTapTextItem verifyField;
    private final MultiTapTextItem passwordField;
    private final Displayable returnDisplay;

    AccountAddListener(ChatScreen owner, MultiTapTextItem nameField, ItemCanvas form, ChoiceItem service, ChoiceItem serviceList, MultiTapTextItem verifyField, MultiTapTextItem passwordField, Displayable returnDisplay)
    {
        this.owner= owner;
        this.nameField= nameField;
        this.form= form;
        this.service= service;
        this.serviceList= serviceList;
        this.verifyField= verifyField;
        this.passwordField= passwordField;
        this.returnDisplay= returnDisplay;
    }

    public final void commandAction(Command c, Displayable d)
    {
        if (c == ChatScreen.okCommand) {
            if (nameField.getText().length() == 0) {
                form.showMessage(Localization.getText("invalid_ID"));
                return;
            }
            // msn IDs must contain "@": "bob" is rejected for msn but accepted for any other
            // service.
            if ((nameField.getText().indexOf("@") == -1) && service.getSelectedOption().equalsIgnoreCase("msn")) {
                form.showMessage(Localization.getText("invalid_ID"));
                return;
            }
            MessageView form;
            String id= nameField.getText();
            // For services other than msn, the text from the first "@" on is dropped, so "abc@def"
            // becomes "abc". The test is offset > 0, so an ID that starts with "@" is kept whole.
            if (!service.getSelectedOption().equalsIgnoreCase("msn")) {
                int offset= id.indexOf("@");
                if (offset > 0) id= id.substring(0, offset);
            }
            YahooContactItem buddy= null;
            boolean exists= false;
            if ( (buddy = owner.session.findBuddy(id)) != null ) exists= true;
            // Only a found buddy that is offline blocks the add; a found buddy that is online
            // still goes on to the login. The && short-circuit keeps buddy non-null when it is
            // read.
            if (exists == true && buddy.offline) {
                this.form.showMessage(Localization.getText("already_exist"));
                return;
            }
            // The local form shadows the field, so the canvas must be reached as this.form; form
            // now refers to the progress view.
            form= this.form.showProgress(Localization.getText("please_wait"));
            form.addCommand(ChatScreen.cancelCommand);
            form.setCommandListener(new LoginCommandListener(this));
            LoginTask updater= new LoginTask(this);
            // The new thread replaces whatever owner.workerThread held before.
            owner.workerThread= new Thread(updater);
            owner.workerThread.start();
            owner.repaint();
        } else if (c == ChatScreen.cancelCommand) {
            Midlet.iDisplay.setCurrent(returnDisplay);
        } 
    }

	static ChatScreen getOwner(AccountAddListener l)
    { return l.owner; }

	static ItemCanvas getForm(AccountAddListener l)
    { return l.form; }

	static MultiTapTextItem getNameField(AccountAddListener l)
    { return l.nameField; }

	static ChoiceItem getService(AccountAddListener l)
    { return l.service; }

	static ChoiceItem getServiceList(AccountAddListener l)
    { return l.serviceList; }

	static MultiTapTextItem getPasswordField(AccountAddListener l)
    { return l.passwordField; }

	static Displayable getReturnDisplay(AccountAddListener l)
    { return l.returnDisplay; }

}
