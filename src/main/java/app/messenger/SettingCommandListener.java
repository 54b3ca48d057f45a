/*
 * Handles the commands of the settings form built by Midlet.ShowSetting. Cancel returns to the
 * previous screen without saving. Any other command copies the six items back into Midlet's static
 * settings and rewrites the "_setting" store in the layout startApp reads. It then saves the new
 * locale code only when the language changed, rebuilds the contact list and returns to the
 * previous screen.
 */
package app.messenger;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import unnamed.ChatScreen;
import unnamed.CycleTextItem;
import unnamed.ItemCanvas;
import unnamed.Localization;
import unnamed.RecordDataOutputStream;
import unnamed.RecordStoreQueue;
import unnamed.ToggleItem;

final class SettingCommandListener implements CommandListener {

	/**
	 * The screen to return to on either command.
	 */
	private final Displayable target;

	private final ItemCanvas form;

	SettingCommandListener(final Displayable aPreviousForm,
			final ItemCanvas aForm) {
		target = aPreviousForm;
		form = aForm;
	}

	public final void commandAction(final Command aCommand,
			final Displayable aDisplayable) {
		if (aCommand == ChatScreen.cancelCommand) {
			Midlet.SetDisplay(target);
			return;
		}
		// Items are read by the positions ShowSetting appended them in.
		Midlet.KIsShowOffline = ((ToggleItem) form.getItem(0)).getOn();
		Midlet.KIsShowImage = ((ToggleItem) form.getItem(1)).getOn();
		Midlet.KIsVibrate = ((ToggleItem) form.getItem(2)).getOn();
		Midlet.KVolume = ((CycleTextItem) form.getItem(3)).getIndex();
		final int old = Midlet.KLanguage;
		Midlet.KLanguage = ((CycleTextItem) form.getItem(4)).getIndex();
		// Converts the form index 0 or 1 back to the stored keyboard value 1 or 2.
		Midlet.KKeyboard = ((CycleTextItem) form.getItem(5)).getIndex() + 1;
		RecordStoreQueue.deleteStore("_setting");
		RecordDataOutputStream dout = null;
		try {
			dout = RecordStoreQueue.createWriter("_setting");
			dout.writeBoolean(Midlet.KIsShowOffline);
			dout.writeBoolean(Midlet.KIsShowImage);
			dout.writeBoolean(Midlet.KIsVibrate);
			dout.writeInt(Midlet.KVolume);
			dout.writeInt(Midlet.KLanguage);
			dout.writeInt(Midlet.KKeyboard);
		} catch (Exception e) {
		} finally {
			try {
				dout.close();
			} catch (Exception e) {
			}
		}
		// The new code is stored for startApp to read on a later start.
		if (old != Midlet.KLanguage) {
			RecordStoreQueue.deleteStore("_locale");
			dout = null;
			try {
				dout = RecordStoreQueue.createWriter("_locale");
				dout.writeUTF(Midlet.id[Midlet.KLanguage]);
			} catch (Exception e) {
			} finally {
				try {
					dout.close();
				} catch (Exception e) {
				}
			}
		}
		if (ChatScreen.instance != null)
			ChatScreen.instance.rebuildList();
		Midlet.SetDisplay(target);
		if (old != Midlet.KLanguage) {
			if (target instanceof ItemCanvas) {
				final ItemCanvas c = (ItemCanvas) target;
				c.showMessage(Localization.getText("language_change"));
			}
		}
	}
}
