/*
 * Uploads the chosen FileItem as the user's display image, reloads the own buddy's avatar under
 * the returned id, gives that avatar to the transport and returns to the parent screen. Any
 * failure shows "unable" and stops there. Only after success does a RefreshTask start on the
 * owner's statusThread, with this task passed in.
 */
package unnamed;

import app.messenger.Midlet;

final class SendMessageTask implements Runnable {
   private final Object item;
   private final Network network;

   SendMessageTask(Network network, Object item) {
      this.network = network;
      this.item = item;
   }

   public final void run() {
      try {
         try {
            String imageId = ImageSelectAction.getOwner(Network.getAction(this.network)).session.uploadDisplayImage((FileItem)this.item, null);
            ImageSelectAction.getOwner(Network.getAction(this.network)).session.loadDisplayImage(ImageSelectAction.getOwner(Network.getAction(this.network)).session.ownBuddy, "2", imageId);
            Network.getTransport(this.network).setImage(ImageSelectAction.getOwner(Network.getAction(this.network)).session.ownBuddy.avatar);
            Midlet.SetDisplay(ImageSelectAction.getParentScreen(Network.getAction(this.network)));
         } catch (Exception e) {
            ImageSelectAction.getParentScreen(Network.getAction(this.network)).showMessage(Localization.getText("unable"));
            return;
         }
      } catch (Exception e) {
         ImageSelectAction.getParentScreen(Network.getAction(this.network)).showMessage(Localization.getText("unable"));
         return;
      }

      ImageSelectAction.getOwner(Network.getAction(this.network)).statusThread = new Thread(new RefreshTask(this));
      ImageSelectAction.getOwner(Network.getAction(this.network)).statusThread.start();
   }

   /**
    * Exposes the private network field to other classes in the package.
    */
   static Network getNetwork(SendMessageTask task) {
      return task.network;
   }
}
