/*
 * A search canvas with one text field and a button bound to the search command. Search asks for
 * confirmation in a message with yes and no commands, whose answer is handled by
 * SearchCommandListener. Back returns to the screen given to the constructor. getYesCommand lets
 * the listener tell the yes command from the no command.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class SearchScreen extends ItemCanvas implements CommandListener {
    public MultiTapTextItem searchField;
    private ButtonItem searchButton;
    private Command backCommand;
    private Command searchCommand;
    private Command yesCommand;
    private Command noCommand;
    private Displayable previousScreen;

    public SearchScreen(Displayable previousScreen) {
        super(Localization.getText("search_title"));
        this.searchField = new MultiTapTextItem("", "", 50, (byte)1);
        this.searchField.labelAbove = false;
        this.searchCommand = new Command(Localization.getText("search"), Command.OK, 1);
        this.backCommand = new Command(Localization.getText("back"), Command.EXIT, 1);
        this.yesCommand = new Command(Localization.getText("yes"), Command.OK, 1);
        this.noCommand = new Command(Localization.getText("no"), Command.CANCEL, 3);
        // The button wraps searchCommand with this screen as its listener, so pressing it takes
        // the same path as the soft key.
        this.searchButton = new ButtonItem(this.searchCommand, this);
        this.addCommand(this.searchCommand);
        this.addCommand(this.backCommand);
        super.appendItem(this.searchField);
        super.appendItem(this.searchButton);
        this.setCommandListener(this);
        this.previousScreen = previousScreen;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if(command == this.searchCommand) {
            try {
                // Empty text starts no search and shows no prompt.
                if (this.searchField.getText().length() <= 0) {
                    return;
                }

                ItemCanvas canvas;
                MessageView question;
                (question = (canvas = (ItemCanvas)displayable).createMessage(Localization.getText("ask_search"))).addCommand(this.yesCommand);
                question.addCommand(this.noCommand);
                // The listener receives the originating displayable so it can return to it.
                question.setCommandListener(new SearchCommandListener(this, displayable));
                Midlet.SetDisplay(question);
                return;
            }
            catch (Exception e) {
                return;
            }
        } else if(command == this.backCommand) {
            Midlet.SetDisplay(this.previousScreen);
        }

    }

    static Command getYesCommand(SearchScreen screen) {
        return screen.yesCommand;
    }
}
