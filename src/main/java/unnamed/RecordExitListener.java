/*
 * Handles only the back command: it interrupts the owner's worker thread, reached through the
 * ConnectListener, shows that listener's view again, then closes the last connection's streams.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class RecordExitListener implements CommandListener {
   private final ConnectListener listener;

   RecordExitListener(ConnectListener listener) {
      this.listener = listener;
   }

   public final void commandAction(Command command, Displayable displayable) {
      if(command == ChatScreen.cmdBack) {
         ConnectListener.getOwner(this.listener).workerThread.interrupt();
         Midlet.SetDisplay(ConnectListener.getView(this.listener));
         YahooConnection.lastConnection.closeStreams();
      }

   }
}
