/*
 * Logs the session out on its own thread. It saves groups and plays a notification, declines file
 * transfers still in certain states, and clears the chat screen. It then posts a delete of the
 * session with the session id and crumb. Success calls the owner's listener and sets connected to
 * true, and any exception sets it to false.
 */
package unnamed;

final class LogoutThread extends Thread
{
    private final YahooConnection owner;
    
    LogoutThread(final YahooConnection owner)
    {
        this.owner = owner;
    }
    
    public final void run()
    {
        try
        {
            // A retried logout finds the instance already cleared by the first attempt.
            if (ChatScreen.instance != null)
            {
                ChatScreen.instance.saveGroups();
                ChatScreen.instance.playNotification((byte)3);
            }
            // Errors while declining transfers are swallowed, so the logout request is still sent.
            try
            {
                for (ListNode conversationNode = ChatScreen.instance.conversationGroup.children.head; conversationNode != null; conversationNode = conversationNode.next)
                {
                    final ConversationItem conversationItem;
                    (conversationItem = (ConversationItem) conversationNode.value).loadMessages(new UpdateEvent());
                    for (ListNode itemNode = conversationItem.itemList.head; itemNode != null; itemNode = itemNode.next)
                    {
                        FileTransferItem fileTransferItem;
                        // Items in states 0, 5, 3 or 8 are refused through the session and set to
                        // 6.
                        if ((itemNode.value instanceof FileTransferItem) && ((fileTransferItem = (FileTransferItem)itemNode.value).transferState == 0 || fileTransferItem.transferState == 5 || fileTransferItem.transferState == 3 || fileTransferItem.transferState == 8))
                        {
                            ChatScreen.instance.session.respondFileTransfer(fileTransferItem.peer, fileTransferItem.transferKey, false);
                            fileTransferItem.transferState = 6;
                        }
                    }
                    
                }
            }
            catch (Exception ex)
            {
                
            }
            ChatScreen.instance = null;
            final String s = "http://mobile.rest-core.msg.yahoo.com/v1/session";
            RequestHeaders params;
            (params = new RequestHeaders()).add(new SortableName("_method", "delete"));
            params.add(new SortableName("sid", owner.sessionId));
            params.add(new SortableName("c", owner.crumb));
            final HttpClient request = YahooAuth.buildOAuthRequest(s, "POST", params);
            RequestHeaders headers;
            (headers = new RequestHeaders()).add(new SortableName("Content-Length", "0"));
            // The response is decoded only to be discarded; reaching the next line means the
            // request did not throw.
            new String(request.sendRequest(headers, null, new Flag(false), null));
            owner.listener.finishLogout();
            owner.connected = true;
        }
        catch (final Exception ex)
        {
            owner.connected = false;
        }
    }
}
