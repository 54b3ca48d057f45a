/*
 * Moves a buddy to a group chosen on the listener's canvas, reaching the owner, buddy and screens
 * through RetryCommandListener's static accessors. Choosing an existing group moves the buddy at
 * once. A typed name not yet among the session's groups first creates that group, adds it and
 * rebuilds the owner's list, then moves the buddy. On success the previous screen is shown again;
 * failures show a message on the canvas.
 */
package unnamed;

import app.messenger.Midlet;

final class GroupRenameTask implements Runnable {
   private final RetryCommandListener listener;

   GroupRenameTask(RetryCommandListener listener) {
      this.listener = listener;
   }

   public final void run() {
      int focusIndex = RetryCommandListener.getCanvas(this.listener).getFocusIndex();
      // A negative focus index means nothing is selected, and the task does nothing.
      if(focusIndex >= 0) {
         BaseItem item;
         // A WrappedTextItem stands for an existing group. Any other current item is read as a
         // MultiTapTextItem holding a new name, and empty text does nothing.
         if((item = RetryCommandListener.getCanvas(this.listener).getCurrentItem()) instanceof WrappedTextItem) {
            WrappedTextItem groupItem = (WrappedTextItem)item;

            try {
               RetryCommandListener.getOwner(this.listener).session.moveBuddy(RetryCommandListener.getBuddy(this.listener), groupItem.text);
               Midlet.iDisplay.setCurrent(RetryCommandListener.getPrevious(this.listener));
               return;
            } catch (Exception e) {
               e.printStackTrace();
               RetryCommandListener.getCanvas(this.listener).showMessage(Localization.getText("unable"));
            }
         } else if(((MultiTapTextItem)item).text.length() > 0) {
            String groupName = ((MultiTapTextItem)item).getText();
            // Looking the name up first keeps duplicates out; a name that is already present shows
            // rename_group_exist instead.
            if((ExpandableItem)RetryCommandListener.getOwner(this.listener).session.groups.find(groupName) == null) {
               ExpandableItem group;
               (group = new ExpandableItem()).setScreen(ChatScreen.instance);
               group.label = groupName;
               RetryCommandListener.getOwner(this.listener).session.groups.add(group);
               RetryCommandListener.getOwner(this.listener).rebuildList();

               // The new group is already in the list at this point and stays there even if the
               // move fails.
               try {
                  RetryCommandListener.getOwner(this.listener).session.moveBuddy(RetryCommandListener.getBuddy(this.listener), groupName);
                  Midlet.iDisplay.setCurrent(RetryCommandListener.getPrevious(this.listener));
                  return;
               } catch (Exception e) {
                  // A closed connection is not reported here; any other failure shows "unable".
                  if(!"Connection closed".equals(e.getMessage()) && !"Connection has been closed".equals(e.getMessage())) {
                     RetryCommandListener.getCanvas(this.listener).showMessage(Localization.getText("unable"));
                     return;
                  }
               }
            } else {
               RetryCommandListener.getCanvas(this.listener).showMessage(Localization.getText("rename_group_exist"));
            }
         }

      }
   }
}
