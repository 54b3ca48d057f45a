package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * The captcha form of a sign-in: OK keeps the typed answer on the task and runs the sign-in again;
 * cancel returns to the sign-in form.
 */
final class InputCommandListener implements CommandListener {

    private final SignInTask task;
    private final Command cancelCommand;
    private final Command okCommand;
    private final TextField answerField;

    InputCommandListener(SignInTask task, Command cancelCommand, Command okCommand, TextField answerField, SignInTask retryTask) {
        this.task = task;
        this.cancelCommand = cancelCommand;
        this.okCommand = okCommand;
        this.answerField = answerField;
    }

    public final void commandAction(Command command, Displayable displayable) {
        SignInForm form = SignInTask.getOwner(task);
        if (command == okCommand) {
            task.captchaUrl = answerField.getString();
            Midlet.SetDisplay(form.showProgress(Localization.getText("connecting")));
            form.workerThread = new Thread(task);
            form.workerThread.start();
        } else if (command == cancelCommand) {
            Midlet.SetDisplay(form);
        }
    }
}
