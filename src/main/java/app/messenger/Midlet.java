/*
 * Runs the messenger as a MIDlet. startApp reads app properties, picks and stores a locale on a
 * first start, loads the localized strings and commands, restores saved settings, and then shows a
 * splash screen that a timer replaces after 1.5 s. The static iMidlet and iDisplay fields let
 * other classes switch screens, open platform requests, show settings, alerts and the about box,
 * and exit. Settings live in static fields and persist in the "_setting" record store as three
 * booleans followed by three ints. They are written in that order here and by
 * SettingCommandListener, and startApp reads them back in the same order.
 */
package app.messenger;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.ChatScreen;
import unnamed.ChunkedInputStream;
import unnamed.CycleTextItem;
import unnamed.ImageDataInputStream;
import unnamed.ItemCanvas;
import unnamed.LabeledItem;
import unnamed.LinkedObjectList;
import unnamed.Localization;
import unnamed.RecordDataOutputStream;
import unnamed.RecordStoreQueue;
import unnamed.RequestHeaders;
import unnamed.SignInForm;
import unnamed.SplashCanvas;
import unnamed.TextLayout;
import unnamed.ToggleItem;
import unnamed.YahooAuth;

public class Midlet extends MIDlet {
	/**
	 * Defaults used until the "_setting" store is read; a start with no stored locale writes these
	 * values to that store.
	 */
	public static boolean KIsShowOffline = true;
	public static boolean KIsShowImage = true;
	public static boolean KIsVibrate = true;
	public static int KVolume = 4;
	public static int KLanguage = 0;
	/**
	 * SettingCommandListener stores this as 1 or 2, and ShowSetting shows it as index KKeyboard -
	 * 1.
	 */
	public static int KKeyboard = 2;//1 qwert,2 t9

	/**
	 * Both are set in startApp, and several static helpers below dereference them without a null
	 * check.
	 */
	public static Midlet iMidlet;
	public static Display iDisplay;

	//login section
	public SignInForm iFormLogin;
	public TextField iTxtUser;
	public TextField iTxtPass;
	public Command iCmdLogin, iCmdCancel;

	/**
	 * Turned on in startApp when the logPath property is non-empty.
	 */
	public static boolean KIsLogging = false;
	public static String KLogPath = null;
	public static boolean KLogGzip = false;
	public static String KRelayIP = "98.136.56.73";
	/**
	 * When true, AfterTOS shows the "keyboard" message over the login form.
	 */
	public static boolean pertama = false;

	/**
	 * The chat screen's contact form goes through toggleContactForm instead of being shown
	 * directly. If that lookup throws, for example because ChatScreen.instance is null, the screen
	 * is shown normally. Nothing happens until iDisplay is set.
	 */
	public static void SetDisplay(Displayable aDisplayable) {
		if (iDisplay != null) {
			try {
				if (ChatScreen.instance.contactForm == aDisplayable) {
					ChatScreen.instance.toggleContactForm();
					return;
				}
			} catch (Exception aE) {
			}
			iDisplay.setCurrent(aDisplayable);
		}
	}

	/**
	 * Creates every shared Command with its localized label. Under MIDP a lower priority number
	 * marks a more important command, so the numbers 3 to 9 group related menu entries. It runs
	 * right after Localization.loadBundle in startApp, so the labels use the chosen language.
	 */
	public void LoadCommands() {
		ChatScreen.cmdFindContact = new Command(Localization.getText("find"), Command.SCREEN, 3);
		ChatScreen.cmdCollapse = new Command(Localization.getText("collapse"), Command.SCREEN, 3);
		ChatScreen.cmdExpand = new Command(Localization.getText("expand"), Command.SCREEN, 3);
		ChatScreen.cmdCollapseAll = new Command(Localization.getText("collapse_all"), Command.SCREEN, 3);
		ChatScreen.cmdExpandAll = new Command(Localization.getText("expand_all"), Command.SCREEN, 3);

		ChatScreen.cmdAddContact = new Command(Localization.getText("add_contact"), Command.SCREEN, 4);
		ChatScreen.cmdSendMessage = new Command(Localization.getText("send_msg_to"), Command.SCREEN, 4);

		ChatScreen.cmdRenameGroup = new Command(Localization.getText("rename_group"), Command.SCREEN, 5);
		ChatScreen.cmdContactDetail = new Command(Localization.getText("contact_detail"), Command.SCREEN, 5);
		ChatScreen.cmdDeleteContact = new Command(Localization.getText("delete_contact"), Command.SCREEN, 5);
		ChatScreen.cmdMoveContact = new Command(Localization.getText("move_contact"), Command.SCREEN, 5);
		ChatScreen.cmdAppearOffline = new Command(Localization.getText("appear_offline"), Command.SCREEN, 5);
		ChatScreen.cmdAppearOnline = new Command(Localization.getText("appear_online"), Command.SCREEN, 5);

		ChatScreen.cmdAddSmiley = new Command(Localization.getText("add_smiley"), Command.SCREEN, 6);
		ChatScreen.cmdBuzz = new Command(Localization.getText("buzz_contact"), Command.SCREEN, 6);
		ChatScreen.cmdOpenConversation = new Command(Localization.getText("open_conv"), Command.SCREEN, 6);
		ChatScreen.cmdEndConversation = new Command(Localization.getText("end_conv"), Command.SCREEN, 6);
		ChatScreen.cmdDeleteAllConversations = new Command(Localization.getText("delete_all_conv"), Command.SCREEN, 6);

		ChatScreen.cmdSendSms = new Command(Localization.getText("send_sms"), Command.SCREEN, 7);
		ChatScreen.cmdSendFile = new Command(Localization.getText("send_file"), Command.SCREEN, 7);
		ChatScreen.cmdIgnoreUser = new Command(Localization.getText("ignore_user"), Command.SCREEN, 7);
		ChatScreen.cmdMyDetail = new Command(Localization.getText("my_detail"), Command.SCREEN, 7);
		ChatScreen.cmdRefresh = new Command(Localization.getText("refresh_contact"), Command.SCREEN, 7);
		ChatScreen.cmdIgnoreList = new Command(Localization.getText("ignore_list"), Command.SCREEN, 7);
		ChatScreen.cmdSettings = new Command(Localization.getText("setting"), Command.SCREEN, 7);

		ChatScreen.cmdHelp = new Command(Localization.getText("help"), Command.SCREEN, 8);
		ChatScreen.cmdSignOut = new Command(Localization.getText("signout"), Command.SCREEN, 8);
		ChatScreen.cmdWebSearch = new Command(Localization.getText("search_command"), Command.SCREEN, 8);
		ChatScreen.cmdExit = new Command(Localization.getText("exit"), Command.SCREEN, 8);
		// The only label here not taken from the bundle.
		ChatScreen.cmdRemovePicture = new Command("Remove picture", Command.SCREEN, 9);

		ChatScreen.cmdBack = new Command(Localization.getText("back"), Command.BACK, 80);
		ChatScreen.cmdToggleForm = new Command(Localization.getText("conversation"), Command.BACK, 99);

		ChatScreen.okCommand = new Command(Localization.getText("ok"), Command.OK, 1);
		ChatScreen.cancelCommand = new Command(Localization.getText("cancel"), Command.CANCEL, 3);
		ChatScreen.yesCommand = new Command(Localization.getText("yes"), Command.OK, 1);
		ChatScreen.noCommand = new Command(Localization.getText("no"), Command.CANCEL, 3);
		ChatScreen.retryCommand = new Command(Localization.getText("retry"), Command.OK, 1);
		ChatScreen.giveUpCommand = new Command(Localization.getText("exit"), Command.CANCEL, 3);
	}

	/**
	 * Locale codes, parallel to bahasa: KLanguage indexes both arrays, so they must keep the same
	 * order and length.
	 */
	public static final String[] id = new String[] {
		"de_de", "en_us", "es_es", "fr_fr", "in_id", "ro_ro", "vi_vn"
	};

	public static String[] bahasa = new String[] {
		"Deutsch", "English", "Español", "Français", "Indonesia", "Română", "Tiếng Việt"
	};

	/**
	 * The locale that was actually loaded; it is set only on a start that creates the commands.
	 */
	public static String KLocale = "";

	/**
	 * Runs on the first start and again after each resume from pause. The cmdToggleForm check
	 * below limits locale loading and command creation to the first call, while settings, fonts
	 * and the splash run every time.
	 */
	public void startApp() {
		try {
			// getAppProperty returns null for a missing property, so compareTo throws and the flag
			// keeps its previous value.
			KLogPath = getAppProperty("logPath");
			KLogGzip = getAppProperty("logHttpWithGzip").compareTo("true") == 0;
		} catch (Exception e) {
		}
		try {
			// Reset first, so a missing or unreadable https property leaves HTTPS off.
			YahooAuth.useHttps = false;
			YahooAuth.useHttps = getAppProperty("https").compareTo("true") == 0;
		} catch (Exception e) {
		}
		if ((KLogPath != null) && (KLogPath.length() > 0)) {
			KIsLogging = true;
		}
		// commands are not created yet on the first start
		if (ChatScreen.cmdToggleForm == null) {
			String locale = null;
			boolean flag = false;
			ChunkedInputStream in = null;
			try {
				in = RecordStoreQueue.readFirst("_locale");
				ImageDataInputStream data = new ImageDataInputStream(in);
				locale = data.readUTF();
			} catch (Exception e) {
			} finally {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (locale == null) {
				locale = System.getProperty("microedition.locale");
				// An unset property is an unknown locale.
				if (locale == null) {
					locale = "";
				}
				// Normalize to the form used in id, for example "en-US" becomes "en_us".
				locale = locale.replace('-', '_');
				locale = locale.toLowerCase();
				flag = false;
				// Search id from the end; the loop exits with KLanguage on the match or at -1. For
				// example, "fr_fr" stops at 3, while "pt_br" runs down to -1.
				KLanguage = id.length - 1;
				while ((!flag) && (KLanguage >= 0)) {
					if (id[KLanguage].equalsIgnoreCase(locale)) {
						flag = true;
					} else {
						KLanguage -= 1;
					}
				}
				// Unknown locales fall back to index 1, English, and the in-memory locale becomes
				// that code.
				if (KLanguage == -1) {
					KLanguage = 1;
					locale = id[KLanguage];
				}
				// Replaces any old settings with the current defaults plus the detected language,
				// so the read below restores the same values.
				RecordStoreQueue.deleteStore("_setting");
				RecordDataOutputStream out = null;
				try {
					out = RecordStoreQueue.createWriter("_setting");
					out.writeBoolean(KIsShowOffline);
					out.writeBoolean(KIsShowImage);
					out.writeBoolean(KIsVibrate);
					out.writeInt(KVolume);
					out.writeInt(KLanguage);
					out.writeInt(KKeyboard);
				} catch (Exception e) {
				} finally {
					try {
						out.close();
					} catch (Exception e) {
					}
				}
				// Saves the chosen code so later starts skip detection.
				RecordStoreQueue.deleteStore("_locale");
				out = null;
				try {
					out = RecordStoreQueue.createWriter("_locale");
					out.writeUTF(id[KLanguage]);
				} catch (Exception e) {
				} finally {
					try {
						out.close();
					} catch (Exception e) {
					}
				}
			}
			if (locale == null) {
				locale = "en_us";
			}
			KLocale = locale;
			// Strings must be loaded before LoadCommands builds its labels.
			Localization.loadBundle(locale);
			LoadCommands();
		}
		iMidlet = this;
		ChunkedInputStream in = null;
		try {
			in = RecordStoreQueue.readFirst("_setting");
			ImageDataInputStream data = new ImageDataInputStream(in);
			KIsShowOffline = data.readBoolean();
			KIsShowImage = data.readBoolean();
			KIsVibrate = data.readBoolean();
			KVolume = data.readInt();
			KLanguage = data.readInt();
			KKeyboard = data.readInt();
		} catch (Exception e) {

		} finally {
			try {
				in.close();
			} catch (Exception e) {

			}
		}
		TextLayout.initFonts();
		iDisplay = Display.getDisplay(this);
		// The splash stays until SplashTimerTask runs on the timer thread 1500 ms later and moves
		// on to the terms screen or to login.
		SplashCanvas splash = new SplashCanvas("/splash.png");
		iDisplay.setCurrent(splash);
		Timer timer = new Timer();
		TimerTask task = new SplashTimerTask(this);
		timer.schedule(task, 1500L);

	}

	/**
	 * Called once the terms step is passed. It loads the smiley table from the /emo.dat resource
	 * into both shared lists, then shows the login form.
	 */
	public void AfterTOS() {
		InputStream inputStream = null;
		LabeledItem.listA = new RequestHeaders();
		LabeledItem.listB = new LinkedObjectList();
		try {
			inputStream = iMidlet.getClass().getResourceAsStream("/emo.dat");
			ImageDataInputStream dataInputStream = new ImageDataInputStream(inputStream);
			// Each record is a subtitle string, a text string and an image, in that order. A read
			// error ends loading and keeps the records already added.
			while (dataInputStream.available() > 0) {
				String subtitle = dataInputStream.readUTF();
				String text = dataInputStream.readUTF();
				LabeledItem labeledItem = new LabeledItem();
				labeledItem.text = text;
				labeledItem.subtitle = subtitle;
				labeledItem.icon = dataInputStream.readImage();
				LabeledItem.listA.add(labeledItem);
				LabeledItem.listB.add(labeledItem);
			}
		} catch (Exception e) {

		} finally {
			try {
				inputStream.close();
			} catch (Exception e) {

			}
		}
		iFormLogin = new SignInForm();
		iDisplay.setCurrent(iFormLogin);
		if (pertama == true) {
			iFormLogin.showMessage(Localization.getText("keyboard"));
		}
	}

	/**
	 * platformRequest returns true when the platform can handle the URL only after the MIDlet
	 * exits. A URL the platform cannot handle raises ConnectionNotFoundException to the caller.
	 */
	public static void PlatformRequest(String aURL) throws ConnectionNotFoundException {
		boolean flag = iMidlet.platformRequest(aURL);
		// the platform asks the MIDlet to exit before it can handle the request
		if (flag == true) {
			iMidlet.destroyApp(false);
			iMidlet.platformRequest(aURL);
		}
	}

	/**
	 * Builds the settings form from the current static values. SettingCommandListener reads the
	 * items back by position 0 to 5, so the order here must stay in step with it.
	 */
	public static void ShowSetting(Displayable aPreviousForm) {
		ItemCanvas form = new ItemCanvas(Localization.getText("setting"));
		form.appendItem(new ToggleItem(Localization.getText("setting_offline"), KIsShowOffline, Localization.getText("hide"), Localization.getText("show")));
		form.appendItem(new ToggleItem(Localization.getText("setting_display"), KIsShowImage, Localization.getText("no"), Localization.getText("yes")));
		form.appendItem(new ToggleItem(Localization.getText("setting_vibrate"), KIsVibrate, Localization.getText("no"), Localization.getText("yes")));
		// The volume index equals its value, 0 to 10.
		form.appendItem(new CycleTextItem(Localization.getText("setting_volume"), new String[] {
			"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"
		}, KVolume));
		form.appendItem(new CycleTextItem(Localization.getText("setting_language"), bahasa, KLanguage));
		// The keyboard is stored as 1 or 2 but shown from index 0, hence the minus one; the
		// listener adds it back.
		form.appendItem(new CycleTextItem(Localization.getText("setting_keyboard"), new String[] {
			Localization.getText("keyboard_qwert"), Localization.getText("keyboard_t9")
		}, KKeyboard - 1));
		form.addCommand(ChatScreen.okCommand);
		form.addCommand(ChatScreen.cancelCommand);
		form.setCommandListener(new SettingCommandListener(aPreviousForm, form));
		SetDisplay(form);
	}

	/**
	 * Shows the MIDlet-Version property inside the localized about text; the alert returns to
	 * aPrevious when dismissed.
	 */
	public static final void ShowAbout(Displayable aPrevious) {
		String aVer = iMidlet.getAppProperty("MIDlet-Version");
		Alert alert = new Alert(Localization.getText("about"), Localization.format("about_text", new Object[] {
			aVer
		}), null, AlertType.INFO);
		iDisplay.setCurrent(alert, aPrevious);
	}

	public static void BackToMain() {
		iDisplay.setCurrent(iMidlet.iFormLogin);
	}

	/**
	 * Goes through destroyApp, so the chat screen receives dispatchCommand(null) before exit.
	 */
	public static void ExitApp() {
		iMidlet.destroyApp(false);
	}

	public void pauseApp() {
	}

	/**
	 * Ends the MIDlet directly, without the dispatchCommand(null) call that destroyApp makes.
	 */
	public static void exitAppLogin() {
		iMidlet.notifyDestroyed();
	}

	/**
	 * The exception is ignored when no chat screen exists, so notifyDestroyed is reached either
	 * way.
	 */
	public void destroyApp(boolean what) {
		try {
			ChatScreen.instance.dispatchCommand(null);
		} catch (Exception e) {
		}
		iMidlet.notifyDestroyed();
	}

	/**
	 * An ItemCanvas on screen shows the message inline; otherwise an info Alert is pushed that
	 * returns to the current screen. When an Alert is already showing, the message is dropped.
	 */
	public static final void ShowAlert(String message) {
		Displayable current = iDisplay.getCurrent();
		if ((current != null) && ((current instanceof ItemCanvas))) {
			ItemCanvas form = (ItemCanvas) current;
			form.showMessage(message);
		} else {
			if (!(current instanceof Alert)) {
				Alert alert = new Alert(Localization.getText("Info"), message, null, AlertType.INFO);
				iDisplay.setCurrent(alert, current);
			}
		}
	}

	/**
	 * Gives HH:mm for a time on today's date and MM/dd HH:mm otherwise, comparing day, month and
	 * year against the current clock. For example, 14:05 today gives "14:05", and 9:07 on March 3
	 * of another day gives "03/03 09:07".
	 */
	public static final String GetTimeAsString(long aTime) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH);
		int year = calendar.get(Calendar.YEAR);

		calendar.setTime(new Date(aTime));
		StringBuffer stringBuffer = new StringBuffer();
		if ((day != calendar.get(Calendar.DAY_OF_MONTH)) || (month != calendar.get(Calendar.MONTH)) || (year != calendar.get(Calendar.YEAR))) {
			// Calendar months start at 0, so one is added.
			int i = calendar.get(Calendar.MONTH) + 1;
			if (i < 10) {
				stringBuffer.append('0');
			}
			stringBuffer.append(i);
			stringBuffer.append('/');
			i = calendar.get(Calendar.DAY_OF_MONTH);
			if (i < 10) {
				stringBuffer.append('0');
			}
			stringBuffer.append(i);
			stringBuffer.append(' ');
		}
		int i = calendar.get(Calendar.HOUR_OF_DAY);
		if (i < 10) {
			stringBuffer.append('0');
		}
		stringBuffer.append(i);
		stringBuffer.append(':');
		i = calendar.get(Calendar.MINUTE);
		if (i < 10) {
			stringBuffer.append('0');
		}
		stringBuffer.append(i);
		return stringBuffer.toString();
	}

	/**
	 * Writes aStr to a new file named from the current time: year, month, day, underscore, hour,
	 * minute, underscore, milliseconds. The milliseconds are not padded, so January 2 at 08:05 and
	 * 42 ms gives 0102_0805_42 after the year. An existing file of that name is deleted first, and
	 * errors are printed and swallowed.
	 */
	public static final void LogFile(String aStr) {
		StringBuffer stringBuffer = new StringBuffer();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());

		stringBuffer.append(calendar.get(Calendar.YEAR));
		int i = calendar.get(Calendar.MONTH) + 1;
		if (i < 10) {
			stringBuffer.append('0');
		}
		stringBuffer.append(i);

		i = calendar.get(Calendar.DAY_OF_MONTH);
		if (i < 10) {
			stringBuffer.append('0');
		}
		stringBuffer.append(i);

		stringBuffer.append('_');
		i = calendar.get(Calendar.HOUR_OF_DAY);
		if (i < 10) {
			stringBuffer.append('0');
		}
		stringBuffer.append(i);
		i = calendar.get(Calendar.MINUTE);
		if (i < 10) {
			stringBuffer.append('0');
		}
		stringBuffer.append(i);
		stringBuffer.append('_');
		stringBuffer.append(calendar.get(Calendar.MILLISECOND));

		FileConnection fileConnection = null;
		OutputStream outputStream = null;
		try {
			fileConnection = (FileConnection) Connector.open("file:///e:/y_messenger" + stringBuffer.toString() + ".txt");
			if (fileConnection.exists()) {
				fileConnection.delete();
			}
			fileConnection.create();
			outputStream = fileConnection.openOutputStream();
			// getBytes uses the platform default encoding.
			outputStream.write(aStr.getBytes());
		} catch (Exception aException) {
			aException.printStackTrace();
		} finally {
			try {
				outputStream.close();
			} catch (Exception e) {
			}
			try {
				fileConnection.close();
			} catch (Exception e) {
			}
		}
	}

}
