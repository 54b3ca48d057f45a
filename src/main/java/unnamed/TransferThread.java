/*
 * Starts an outgoing file transfer on its own thread. It calls inviteFileTransfer for the contact
 * with the file's name and size; when a chat is open, it records a waiting transfer item and adds
 * it to that chat. It then removes and re-adds the conversation in its group, updates the unread
 * count, and returns to the previous screen. Finally it keeps refreshing the item until its
 * progress reaches 100 or -1. Any exception ends the thread silently.
 */
package unnamed;

import app.messenger.Midlet;

final class TransferThread extends Thread
{
    private final Object data;
    private final ImageLoadChecker owner;
    
    TransferThread(final ImageLoadChecker owner, final Object data)
    {
        this.owner = owner;
        this.data = data;
    }
    
    public final void run()
    {
        final FileItem fileItem = (FileItem)data;
        try
        {
            // The returned transfer id keys transferMap and is stored as the item's transferKey.
            final String transferId = ChatCommandListener.getController(ImageLoadChecker.getChatListener(owner)).session.inviteFileTransfer(ChatCommandListener.getContact(ImageLoadChecker.getChatListener(owner)), fileItem.fileName, fileItem.fileSize);
            FileTransferItem fileTransferItem = null;
            // With no chat open no item is created, so the progress loop below is skipped.
            if (ChatCommandListener.getController(ImageLoadChecker.getChatListener(owner)).currentChat != null)
            {
                fileTransferItem = new FileTransferItem();
                ChatScreen.transferMap.put(transferId, fileTransferItem);
                final YahooContactItem contact = ChatCommandListener.getContact(ImageLoadChecker.getChatListener(owner));
                // State 5 is one of the states LogoutThread declines on logout. The item's
                // fileCount is 1, while the real size goes into the message.
                fileTransferItem.transferState = 5;
                fileTransferItem.peer = contact;
                fileTransferItem.transferKey = transferId;
                fileTransferItem.fileCount = 1;
                fileTransferItem.outgoingFile = fileItem;
                // The contact's display name, the file name and the size as text fill placeholders
                // 0, 1 and 2 of transfer_waiting.
                fileTransferItem.message = Localization.format("transfer_waiting", new Object[] { contact.displayName, fileItem.fileName, new StringBuffer().append(fileItem.fileSize).append("").toString() });
                ChatCommandListener.getChat(ImageLoadChecker.getChatListener(owner)).addFileEvent(ChatCommandListener.getController(ImageLoadChecker.getChatListener(owner)).currentChat, (byte)3, fileTransferItem);
                ChatCommandListener.getController(ImageLoadChecker.getChatListener(owner)).currentChat.repaint();
            }
            // The conversation is taken out of its group and added back, and the unread count is
            // recomputed afterwards.
            ChatCommandListener.getController(ImageLoadChecker.getChatListener(owner)).conversationGroup.children.remove(ChatCommandListener.getChat(ImageLoadChecker.getChatListener(owner)));
            ChatCommandListener.getController(ImageLoadChecker.getChatListener(owner)).conversationGroup.addChild(ChatCommandListener.getChat(ImageLoadChecker.getChatListener(owner)));
            ChatCommandListener.getController(ImageLoadChecker.getChatListener(owner)).updateUnreadCount();
            Midlet.SetDisplay(ImageLoadChecker.getPrevious(owner));
            // Each pass refreshes the item, repaints the chat and shows the previous screen again,
            // with no pause between passes.
            while (fileTransferItem != null && fileTransferItem.progress < 100 && fileTransferItem.progress != -1)
            {
                fileTransferItem.refresh();
                ChatCommandListener.getController(ImageLoadChecker.getChatListener(owner)).currentChat.repaint();
                Midlet.SetDisplay(ImageLoadChecker.getPrevious(owner));
            }
        }
        catch (Exception ex)
        {
            
        }
    }
}
