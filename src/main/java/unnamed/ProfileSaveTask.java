package unnamed;

import app.messenger.Midlet;

final class ProfileSaveTask implements Runnable
{
	private final BusyCommandListener screen;

	ProfileSaveTask(BusyCommandListener profileScreen)
	{
		this.screen = profileScreen;
	}

	public final void run()
	{
		try
		{
			BusyCommandListener.getApp(this.screen).session.updateContact(BusyCommandListener.getModel(this.screen), BusyCommandListener.getField1(this.screen).getText(),
					BusyCommandListener.getField2(this.screen).getText(), BusyCommandListener.getField3(this.screen).getText(), BusyCommandListener.getField4(this.screen).getText());
			Midlet.iDisplay.setCurrent(BusyCommandListener.getReturnScreen(this.screen));
		}
		catch (Exception ex)
		{
			String message = ex.getMessage();
			if (message == null || (!message.equals("Connection closed") && !message.equals("Connection has been closed")))
			{
				BusyCommandListener.getOwner(this.screen).showMessage(Localization.getText("unable"));
			}
		}
	}
}
