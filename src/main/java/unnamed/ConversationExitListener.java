/*
 * Handles only the back command: it interrupts the worker thread of the owner reached through the
 * network's action, shows that action's parent screen again, then closes the last connection's
 * streams; other commands do nothing.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class ConversationExitListener implements CommandListener {
   private final Network network;

   ConversationExitListener(Network network) {
      this.network = network;
   }

   public final void commandAction(Command command, Displayable displayable) {
      if(command == ChatScreen.cmdBack) {
         ImageSelectAction.getOwner(Network.getAction(this.network)).workerThread.interrupt();
         Midlet.SetDisplay(ImageSelectAction.getParentScreen(Network.getAction(this.network)));
         YahooConnection.lastConnection.closeStreams();
      }

   }
}
