/*
 * Sets the session's presence from the list choice and the input field: choice 0 sends status 0,
 * choice 1 status 2, and any other choice status -1 with no message. Empty text is sent as null.
 * Success returns to the previous screen; a closed connection is not reported, and other failures
 * show "unable".
 */
package unnamed;

import app.messenger.Midlet;

final class SendResponseTask implements Runnable {
   private final ConnectListener listener;

   SendResponseTask(ConnectListener listener) {
      this.listener = listener;
   }

   public final void run() {
      try {
         int selected = ConnectListener.getList(this.listener).selectedIndex;
         String message;
         if((message = ConnectListener.getInputField(this.listener).getText()) != null && message.length() == 0) {
            message = null;
         }

         int status;
         if(selected == 0) {
            status = 0;
         } else if(selected == 1) {
            status = 2;
         } else {
            status = -1;
            message = null;
         }

         ConnectListener.getOwner(this.listener).session.setPresence(status, message);
         Midlet.iDisplay.setCurrent(ConnectListener.getPrevious(this.listener));
      } catch (Exception e) {
         if(!"Connection closed".equals(e.getMessage()) && !"Connection has been closed".equals(e.getMessage())) {
            ConnectListener.getView(this.listener).showMessage(Localization.getText("unable"));
         }
      }
   }
}
