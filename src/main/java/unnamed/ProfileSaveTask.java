/*
 * Saves the edited contact of a busy screen: the four input texts go to the session's
 * updateContact, then the previous screen is shown again.
 */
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
			BusyCommandListener.getApp(this.screen).session.updateContact(BusyCommandListener.getContactItem(this.screen), BusyCommandListener.getFirstInput(this.screen).getText(),
					BusyCommandListener.getSecondInput(this.screen).getText(), BusyCommandListener.getThirdInput(this.screen).getText(), BusyCommandListener.getFourthInput(this.screen).getText());
			Midlet.iDisplay.setCurrent(BusyCommandListener.getPrevious(this.screen));
		}
		catch (Exception ex)
		{
			String message = ex.getMessage();
			// A null message, or any message other than the two connection-closed texts, shows the
			// unable message; those two fail silently.
			if (message == null || (!message.equals("Connection closed") && !message.equals("Connection has been closed")))
			{
				BusyCommandListener.getScreen(this.screen).showMessage(Localization.getText("unable"));
			}
		}
	}
}
