package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class SignInForm extends ItemCanvas implements Runnable, CommandListener
{
    MultiTapTextItem yahooIdField;
    MultiTapTextItem passwordField;
    public CheckBoxItem rememberCheckBox;
    public CheckBoxItem invisibleCheckBox;
    Command cancelCommand;
    private Command signInCommand;
    private Command exitCommand;
    private Command yesCommand; 
    private Command noCommand;
    Thread workerThread = null;
    public static boolean defaultTextPending = true;
    private ButtonItem signInItem;
    private long nextUpdateTime;
    private String updateFlag;
    private String updateMessage;
    private String updateUrl;
    public static Flag cancelToken;
    private boolean skipUpdateCheck = false;

    public SignInForm()
    {
        super("");
        this.signInCommand = new Command(Localization.getText("signin"), Command.OK, 1);
        this.exitCommand = new Command(Localization.getText("exit"), Command.EXIT, 9);
        this.cancelCommand = new Command(Localization.getText("cancel"), Command.CANCEL, 9);
        this.yesCommand = new Command(Localization.getText("yes"), Command.OK, 1);
        this.noCommand = new Command(Localization.getText("no"), Command.EXIT, 1);
        this.addCommand(this.signInCommand);
        this.addCommand(ChatScreen.cmdSettings);
        this.addCommand(ChatScreen.cmdWebSearch);
        this.addCommand(ChatScreen.cmdHelp);
        this.leftCommand = this.exitCommand;
        MultiTapTextItem textField;
        (textField = new IdTextField(this, Localization.getText("yahooid_label"), "", 32, (byte) (0x0 | 0x1))).labelAbove = true;
        textField.setScreen(this);
        this.appendItem(textField);
        this.yahooIdField = textField;
        (this.passwordField = new InputBoxImpl(this, Localization.getText("pass_label"), "", 32, (byte) (0x0 | 0x0))).labelAbove = true;
        this.passwordField.setScreen(this);
        this.appendItem(this.passwordField);
        CheckBoxItem checkBoxItem;
        (checkBoxItem = new CheckBoxItem(Localization.getText("remember_label"))).setScreen(this);
        this.appendItem(checkBoxItem);
        this.rememberCheckBox = checkBoxItem;
        CheckBoxItem checkBox;
        (checkBox = new CheckBoxItem(Localization.getText("sign_invisible_label"))).setScreen(this);
        this.appendItem(checkBox);
        this.invisibleCheckBox = checkBox;
        this.setFocusIndex(0);
        ButtonItem item;
        this.appendItem(item = new ButtonItem(this.signInCommand, null));
        this.signInItem = item;
        SignInForm form = this;
        if (RecordStoreQueue.exists("_login"))
        {
        	RecordStoreQueue recordStore = null;
            try
            {
                ImageDataInputStream dataInputStream = (recordStore = RecordStoreQueue.open("_login", false)).nextRecord();
                form.yahooIdField.setText(dataInputStream.readUTF());
                form.invisibleCheckBox.checked = dataInputStream.readBoolean();
                form.rememberCheckBox.checked = true;
                if (RecordStoreQueue.exists("_data2"))
                {
                    form.passwordField.setText("******");
                }
                else
                {
                    form.passwordField.setText("");
                }
                SignInForm.defaultTextPending = false;
                form.focusItem(form.signInItem);
                dataInputStream.close();
            }
            catch (Exception ex) { }
            finally
            {
                try
                {
                    recordStore.close();
                }
                catch (Exception ex) { }
            }
        }
    }

    public final void saveLogin()
    {
        RecordStoreQueue.deleteStore("_login");
        if (this.rememberCheckBox.checked)
        {
        	RecordStoreQueue recordStore = null;
            try
            {
            	RecordDataOutputStream recordDataOutputStream;
                (recordDataOutputStream = (recordStore = RecordStoreQueue.open("_login", true)).newWriter()).writeUTF(this.yahooIdField.getText());
                recordDataOutputStream.writeBoolean(this.invisibleCheckBox.checked);
                recordDataOutputStream.close();
            }
            catch (Exception ex) { }
            finally
            {
                try
                {
                    recordStore.close();
                }
                catch (Exception ex) { }
            }
        }
    }

    public final void dispatchCommand(Command command)
    {
        if(command != this.cancelCommand){
            if (command == ChatScreen.cmdSettings){
                Midlet.ShowSetting(this);
            }
            else if (command == ChatScreen.cmdWebSearch)
            {
                SearchScreen searchScreen;
                Midlet.SetDisplay(searchScreen = new SearchScreen(this));
            }
            else if (command == this.exitCommand)
            {
                try
                {
                    if (YahooConnection.running)
                    {
                        Midlet.ExitApp();
                    }
                    else
                    {
                        Midlet.exitAppLogin();
                    }
                }
                catch (Exception ex)
                {
                    Midlet.exitAppLogin();
                }
            }
            else if (command == ChatScreen.cmdHelp)
            {
                HelpScreen helpScreen;
                Midlet.SetDisplay(helpScreen = new HelpScreen(this));
            }
            else if (command == this.signInCommand)
            {
                if (this.yahooIdField.getText().length() == 0)
                {
                    this.showMessage(Localization.getText("warning_login_id_empty"));
                }
                else if (this.passwordField.getText().length() == 0)
                {
                    this.showMessage(Localization.getText("warning_login_password_empty"));
                }
                else
                {
                    WrappedTextItem settingsItem;
                    MessageView messageView = this.showProgress(Localization.getText("connecting"));
                    settingsItem = (WrappedTextItem) messageView.items.head.value;
                    Midlet.iDisplay.setCurrent(messageView);
                    SignInForm itemCanvas = this;
	                messageView.addCommand(this.cancelCommand);
	                SignInForm.cancelToken = new Flag(false);
	                messageView.setCommandListener(new ConnectCommandListener(this, settingsItem));
	                if (this.skipUpdateCheck)
	                {
	                    this.skipUpdateCheck = false;
	                    SignInTask signInTask = new SignInTask(this, settingsItem, itemCanvas);
	                    this.workerThread = new Thread(signInTask);
	                    this.workerThread.start();
	                }
	                else
	                {
	                    // Sign in directly only when no update check is due and no update is pending
	                    SignInForm signInForm = this;
	                    boolean performLogin = false;
	                    signInForm.loadUpdateInfo();
	
	                    if (signInForm.nextUpdateTime <= System.currentTimeMillis())
	                    {
	                        signInForm.workerThread = new Thread(signInForm);
	                        signInForm.workerThread.start();
	                    }
	                    else if (signInForm.updateFlag.compareTo("1") == 0)
	                    {
	                    	MessageView prompt = new MessageView(signInForm);
	                    	prompt.appendItem(new WrappedTextItem(signInForm.updateMessage, 1, false));
	                    	prompt.addCommand(signInForm.yesCommand);
	                    	prompt.addCommand(signInForm.noCommand);
	                    	prompt.setCommandListener(signInForm);
	                    	Midlet.iDisplay.setCurrent(prompt);
	                    }
	                    else
	                    {
	                        performLogin = true;
	                    }
	
	                    if (performLogin)
	                    {
	                        this.skipUpdateCheck = false;
	                        SignInTask task = new SignInTask(this, settingsItem, itemCanvas);
	                        this.workerThread = new Thread(task);
	                        this.workerThread.start();
	                    }
	                }
                }
            }
        }
    }

    private void loadUpdateInfo()
    {
    	RecordStoreQueue recordStore = null;
        this.nextUpdateTime = 0L;
        ImageDataInputStream dataInputStream = null;
        this.updateFlag = "";
        this.updateMessage = "";
        this.updateUrl = "";
        try
        {
            dataInputStream = (recordStore = RecordStoreQueue.open("messenger_update", false)).nextRecord();
            this.nextUpdateTime = Long.parseLong(dataInputStream.readUTF());
            this.updateFlag = dataInputStream.readUTF();
            this.updateMessage = dataInputStream.readUTF();
            this.updateUrl = dataInputStream.readUTF();
        }
        catch (Exception ex) { }
        finally
        {
            try
            {
                dataInputStream.close();
            }
            catch (Exception ex) { }
            try
            {
                recordStore.close();
            }
            catch (Exception ex) { }
        }
    }

    private void saveUpdateInfo()
    {
    	RecordStoreQueue recordStore = null;
    	RecordDataOutputStream dataInputStream = null;
        try
        {
        	RecordStoreQueue.deleteStore("messenger_update");
            dataInputStream = (recordStore = RecordStoreQueue.open("messenger_update", true)).newWriter();
            dataInputStream.writeUTF(this.nextUpdateTime + "");
            dataInputStream.writeUTF(this.updateFlag);
            dataInputStream.writeUTF(this.updateMessage);
            dataInputStream.writeUTF(this.updateUrl);
        }
        catch (Exception ex) { }
        finally
        {
            try
            {
                dataInputStream.close();
            }
            catch (Exception ex) { }
            try
            {
                recordStore.close();
            }
            catch (Exception ex) { }
        }
    }

    public static final String percentEncode(String s)
    {
        StringBuffer stringBuffer = new StringBuffer();
        String hexDigits = "0123456789ABCDEF";
        int length = s.length();
        for (int i = 0; i < length; ++i)
        {
            char ch = s.charAt(i);
            stringBuffer.append('%').append(hexDigits.charAt(0xF & (ch >> 4))).append(hexDigits.charAt(ch & '\u000f'));
        }
        return stringBuffer.toString();
    }

    private static boolean isUpdateRequired(String latest)
    {
        try
        {
            boolean required = false;
            String installed = Midlet.iMidlet.getAppProperty("MIDlet-Version");
            if (Integer.parseInt(installed.substring(0, installed.indexOf("."))) < Integer.parseInt(latest.substring(0, latest.indexOf("."))))
            {
                required = true;
            }
            else if (Integer.parseInt(installed.substring(0, installed.indexOf("."))) == Integer.parseInt(latest.substring(0, latest.indexOf("."))))
            {
                installed = installed.substring(installed.indexOf(".") + 1);
                latest = latest.substring(latest.indexOf(".") + 1);
                if (Integer.parseInt(installed.substring(0, installed.indexOf("."))) < Integer.parseInt(latest.substring(0, latest.indexOf("."))))
                {
                    required = true;
                }
                else if (Integer.parseInt(installed.substring(0, installed.indexOf("."))) == Integer.parseInt(latest.substring(0, latest.indexOf("."))))
                {
                    installed = installed.substring(installed.indexOf(".") + 1);
                    latest = latest.substring(latest.indexOf(".") + 1);
                    if (Integer.parseInt(installed) < Integer.parseInt(latest))
                    {
                        required = true;
                    }
                }
            }
            return required;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    public final void run()
    {
        try
        {
            String response = new String(HttpFetcher.post("http://messenger-updates.example/yahoo/update.xml", null, "".getBytes(), SignInForm.cancelToken));
            TagParser tagParser;
            String nextUpdate = (tagParser = new TagParser(response)).extractTag("iNextUpdate");
            this.updateFlag = tagParser.extractTag("iFlag");
            this.updateMessage = tagParser.extractTag("iMessage_" + Midlet.KLocale);
            this.updateUrl = tagParser.extractTag("iURL");
            String version = tagParser.extractTag("iVersion");
            boolean updateRequired = isUpdateRequired(version);
            this.nextUpdateTime = System.currentTimeMillis() + Long.parseLong(nextUpdate);
            this.saveUpdateInfo();
            if (updateRequired || this.updateFlag.equals("1"))
            {
                MessageView prompt;
                (prompt = new MessageView(this)).appendItem(new WrappedTextItem(this.updateMessage, 1, false));
                prompt.addCommand(this.yesCommand);
                prompt.addCommand(this.noCommand);
                prompt.setCommandListener(this);
                Midlet.iDisplay.setCurrent(prompt);
            }
            else
            {
                this.skipUpdateCheck = true;
                if (!SignInForm.cancelToken.isFlag())
                {
                    this.dispatchCommand(this.signInCommand);
                }
                else
                {
                    Midlet.SetDisplay(this);
                }
            }
        }
        catch (Exception ex)
        {
        	System.out.println(ex.getMessage());
            this.skipUpdateCheck = true;
            if (!SignInForm.cancelToken.isFlag())
            {
                this.dispatchCommand(this.signInCommand);
            }
            else
            {
                Midlet.SetDisplay(this);
            }
        }
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        if (command != null && (command != this.noCommand || this.updateFlag.compareTo("1") != 0))
        {
            if (command == this.yesCommand)
            {
                try
                {
                    Midlet.PlatformRequest(this.updateUrl);
                    return;
                }
                catch (Exception ex)
                {
                    return;
                }
            }
            if (command == this.noCommand)
            {
                this.skipUpdateCheck = true;
                this.dispatchCommand(this.signInCommand);
            }
        }
        else
        {
            Midlet.iMidlet.destroyApp(false);
            Midlet.iMidlet.notifyDestroyed();
        }
    }
}
