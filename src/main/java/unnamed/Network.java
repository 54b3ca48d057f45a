/*
 * A file-browser listener for choosing an image to send that offers only small image files. On a
 * chosen FileItem, it interrupts the owner's status thread, shows a cancellable "please wait"
 * screen and runs a SendMessageTask on a new thread stored as the owner's workerThread. The static
 * getters expose the action and the ImageItem to those helpers.
 */
package unnamed;

final class Network implements ResultListener
{
    private final ImageSelectAction action;
    private final ImageItem transport;

    Network(ImageSelectAction action, ImageItem transport) {
        this.action = action;
        this.transport = transport;
    }

    // Only image files below 50 KB are offered for upload.
    public final boolean accepts(FileItem file) {
        // 51200 is 50 × 1024, so a file of exactly 51200 bytes is rejected.
        if(file.fileSize >= 51200) {
            return false;
        }
        else {
            String name;
            int dotIndex;
            if((dotIndex = (name = file.path).lastIndexOf('.')) == -1) {
                return false;
            }
            else {
                // Only the text after the last dot is compared, in lower case, so "Photo.JPG" is
                // accepted and a name with no dot is rejected.
                name = name.substring(dotIndex + 1).toLowerCase();
                return name.compareTo("jpg") == 0 || name.compareTo("png") == 0 || name.compareTo("gif") == 0 || name.compareTo("jpeg") == 0 || name.compareTo("bmp") == 0;
            }
        }
    }

    public final void handleResult(FileBrowser browser, Object result) {
        if(result instanceof FileItem) {
            try {
                // Any exception from interrupting the status thread is swallowed, so the upload
                // still starts.
                ImageSelectAction.getOwner(action).statusThread.interrupt();
            }
            catch(Exception e) {
            }

            MessageView waitScreen = ImageSelectAction.getParentScreen(action).showProgress(Localization.getText("please_wait"));
            waitScreen.addCommand(ChatScreen.cancelCommand);
            waitScreen.setCommandListener(new ConversationExitListener(this));
            SendMessageTask task;
            Thread thread = new Thread(task = new SendMessageTask(this, result));
            ImageSelectAction.getOwner(action).workerThread = thread;
            thread.start();
        }
    }

    static ImageSelectAction getAction(Network network) {
        return network.action;
    }

    static ImageItem getTransport(Network network) {
        return network.transport;
    }

}
