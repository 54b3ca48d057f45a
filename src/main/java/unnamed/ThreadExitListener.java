/*
 * Handles only the back command: it interrupts the owner's worker thread, reached through the
 * RetryCommandListener, returns to the screen given to the constructor, then closes the last
 * connection's streams.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class ThreadExitListener implements CommandListener {
   private final ItemCanvas screen;
   private final RetryCommandListener listener;

   ThreadExitListener(RetryCommandListener listener, ItemCanvas screen) {
      this.listener = listener;
      this.screen = screen;
   }

   public final void commandAction(Command command, Displayable displayable) {
      if(command == ChatScreen.cmdBack) {
         RetryCommandListener.getOwner(this.listener).workerThread.interrupt();
         Midlet.SetDisplay(this.screen);
         YahooConnection.lastConnection.closeStreams();
      }

   }
}
