/*
 * Handles the search screen's commands: the yes command opens a web search for the search field's
 * text through the platform and returns to the earlier screen, and any other command just returns.
 * If the platform request throws, the screen shows a no-internet message and stays in place.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class SearchCommandListener implements CommandListener {
	
	private final Displayable returnScreen;
	private final SearchScreen owner;
	
	SearchCommandListener(SearchScreen owner, Displayable returnScreen) {
		this.owner = owner;
		this.returnScreen = returnScreen;
    }
	
	public void commandAction(Command command, Displayable displayable) {
		
		if (command == SearchScreen.getYesCommand(owner)) {
			// The query is URL-encoded so spaces and symbols survive inside the p parameter.
			String url = new StringBuffer().append("http://m.yahoo.com/w/search?p=").append(HttpClient.urlEncode(owner.searchField.getText())).append("&.tsrc=yahoo&.sep=im_J2ME").toString();
			
			try {
				Midlet.PlatformRequest(url);
				Midlet.SetDisplay(returnScreen);
				
			} catch (Exception e) {
				owner.showMessage(Localization.getText("no_internet"));
    		}
			
		} else {
			Midlet.SetDisplay(returnScreen);
		}
	}
}
