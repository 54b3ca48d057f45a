/*
 * Help browser built from a plain-text resource. loadHelpFile parses the localized file into a
 * three-level tree of TextBlockItem topics, subtopics and entries. showCurrentTopic renders either
 * the top-level list or the children of currentTopic. commandAction moves through the tree: Open
 * descends into the focused item and remembers its focus index, while Back climbs to the parent or
 * leaves for previousScreen. Choosing Open on the last item asks whether to search instead, and
 * HelpLinkListener handles the answer.
 */
package unnamed;

import app.messenger.Midlet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class HelpScreen extends ItemCanvas implements CommandListener {
    /**
     * Screen shown when Back is chosen at the top level.
     */
    private Displayable previousScreen;
    private Command openCommand;
    private Command backCommand;
    public Command yesCommand;
    private Command noCommand;
    private Vector topics;
    /**
     * Topic being shown; null means the top-level topic list.
     */
    private TextBlockItem currentTopic;

    public HelpScreen(Displayable from) {
        super(Localization.getText("help"));
        this.previousScreen = from;
        this.openCommand = new Command(Localization.getText("open"), Command.OK, 1);
        this.backCommand = new Command(Localization.getText("back"), Command.EXIT, 2);
        this.yesCommand = new Command(Localization.getText("yes"), Command.OK, 1);
        this.noCommand = new Command(Localization.getText("no"), Command.CANCEL, 3);
        this.addCommand(this.openCommand);
        this.addCommand(this.backCommand);
        this.setCommandListener(this);
        this.currentTopic = null;
        this.loadHelpFile();
        this.showCurrentTopic();
    }

    private void loadHelpFile() {
        InputStream input = null;

        try {
            // The locale-specific file is tried first, with the en_us file as the fallback.
            if ((input = this.getClass().getResourceAsStream("/Help_" + Midlet.KLocale + ".txt")) == null) {
                input = this.getClass().getResourceAsStream("/Help_en_us.txt");
            }

            byte[] buffer = new byte[1024];
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            int read;
            // The stream is read in 1024-byte chunks until read returns -1, so the whole file is
            // in memory before it is decoded.
            do {
                if ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
            } while (read != -1);

            String text = new String(output.toByteArray(), "UTF-8");
            // Anything before the first '0' is cut off, so parsing starts at the first topic line.
            if (!text.startsWith("0")) {
                text = text.substring(text.indexOf("0"));
            }

            this.topics = new Vector();
            String[] lines = YahooAuth.split(text, "\n");
            TextBlockItem topic = null;
            TextBlockItem subtopic = null;
            int lineCount = lines.length;

            // Each line starts with its level: '0' a topic, '1' a subtopic, anything else an entry of the last subtopic.
            for (int i = 0; i < lineCount; ++i) {
                String line;
                // A trailing carriage return (13) is stripped, so CRLF files parse like LF files.
                if ((line = lines[i]).charAt(line.length() - 1) == 13) {
                    line = line.substring(0, line.length() - 1);
                }

                // The text starts at index 2, after the level digit and one separator character;
                // for example "0 Contacts" gives a topic titled "Contacts".
                if (line.charAt(0) == '0') {
                    (topic = new TextBlockItem()).setText(line.substring(2));
                    this.topics.addElement(topic);
                } else if (line.charAt(0) == '1') {
                    (subtopic = new TextBlockItem()).setText(line.substring(2));
                    subtopic.setParent(topic);
                    topic.addChild(subtopic);
                } else {
                    TextBlockItem entry;
                    (entry = new TextBlockItem()).setText(line.substring(2));
                    entry.setParent(subtopic);
                    subtopic.addChild(entry);
                }
            }
        } catch (Throwable e) {
            // On any error, parsing stops and keeps whatever topics were already added. Errors
            // from closing are ignored, including a null stream when neither file exists.
            try {
                input.close();
                return;
            } catch (Exception closeError) {
                return;
            }
        }

        try {
            input.close();
        } catch (Exception e) {
        }
    }

    private void showTopics(Vector topicList, Displayable from) {
        this.previousScreen = from;
        this.topics = topicList;
        // The command at index 0 is removed, and Open is added back only when the first topic has
        // children, so the decision rests on element 0 alone.
        this.commands.removeAt(0);
        if (((TextBlockItem) this.topics.elementAt(0)).getChildren().size() > 0) {
            this.commands.add(this.openCommand);
        }
        this.clearItems();
        ((TitleBar) this.rootItem).setText(Localization.getText("help"));
        int index = 0;

        while (true) {
            if (index >= this.topics.size()) {
                this.setFocusIndex(0);
                return;
            }

            this.appendItem((TextBlockItem) this.topics.elementAt(index));
            ++index;
        }
    }

    private void showCurrentTopic() {
        if (this.currentTopic != null) {
            this.clearItems();
            ((TitleBar) this.rootItem).setText(this.currentTopic.getText());
            Vector children = this.currentTopic.getChildren();
            this.commands.removeAt(0);
            TextBlockItem joinedItem;
            int hasSubtopics = 0;
            // Whether the children are subtopics is judged from the first child alone; subtopics
            // are listed one per item, with Open offered.
            if (((TextBlockItem) children.elementAt(0)).getChildren().size() > 0) {
                hasSubtopics = 1;
                this.commands.add(this.openCommand);
            }

            // Without subtopics, all entries after the first are joined into one text block.
            StringBuffer joinedText = new StringBuffer();
            children.size();
            int index = 0;

            while (true) {
                if (index >= children.size()) {
                    if (hasSubtopics == 0 && joinedText.length() > 0) {
                        joinedItem = new TextBlockItem();
                        // deleteCharAt(0) drops the newline added before the first joined text.
                        // For children A, B and C without subtopics, the screen shows "A" and then
                        // one block "B\nC".
                        joinedText.deleteCharAt(0);
                        joinedItem.setText(joinedText.toString());
                        this.appendItem(joinedItem);
                    }

                    this.setFocusIndex(0);
                    return;
                }

                if (hasSubtopics != 0) {
                    this.appendItem((TextBlockItem) children.elementAt(index));
                } else if (index == 0) {
                    this.appendItem((TextBlockItem) children.elementAt(index));
                } else {
                    TextBlockItem child = (TextBlockItem) children.elementAt(index);
                    joinedText.append('\n').append(child.getText());
                }

                ++index;
            }
        } else {
            // Top-level topics get no parent, so backing out of one leads here and shows the full
            // topic list.
            this.showTopics(this.topics, this.previousScreen);
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.openCommand) {
            // The last item on screen is taken as the search entry: Open on it asks ask_search
            // with Yes and No instead of descending.
            if (this.getFocusIndex() == this.items.size - 1) {
                MessageView question;
                (question = ((ItemCanvas) displayable).createMessage(Localization.getText("ask_search"))).addCommand(this.yesCommand);
                question.addCommand(this.noCommand);
                question.setCommandListener(new HelpLinkListener(this, displayable));
                Midlet.SetDisplay(question);
            } else {
                this.currentTopic = (TextBlockItem) this.getCurrentItem();
                // The focus index is stored in the item's level, so Back can restore it after
                // climbing to the parent.
                this.currentTopic.setLevel(this.getFocusIndex());
                this.showCurrentTopic();
            }
        } else if (command == this.backCommand) {
            if (this.currentTopic == null) {
                Midlet.SetDisplay(this.previousScreen);
            } else {
                int focusIndex = this.currentTopic.getLevel();
                this.currentTopic = this.currentTopic.getParent();
                this.showCurrentTopic();
                // Focus is set after showCurrentTopic, which resets it to 0, so the previously
                // opened item is focused again.
                this.setFocusIndex(focusIndex);
                this.scheduleRedraw();
            }
        }
    }
}
