package unnamed;

/**
 * Logout: saves groups, declines unfinished file transfers, clears the chat screen, deletes the
 * session on the server, then refreshes the listener.
 */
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
            // Errors while walking conversations are swallowed so the session delete still runs.
            try
            {
                for (ListNode listNode = ChatScreen.instance.conversationGroup.children.head; listNode != null; listNode = listNode.next)
                {
                    final ConversationItem conversationItem;
                    (conversationItem = (ConversationItem) listNode.value).loadMessages(new UpdateEvent());
                    for (ListNode listNode2 = conversationItem.itemList.head; listNode2 != null; listNode2 = listNode2.next)
                    {
                        FileTransferItem fileTransferItem;
                        // Transfers in states 0, 5, 3 or 8 are declined and set to 6. State 5 is
                        // the one TransferThread gives outgoing offers.
                        if ((listNode2.value instanceof FileTransferItem) && ((fileTransferItem = (FileTransferItem)listNode2.value).state2 == 0 || fileTransferItem.state2 == 5 || fileTransferItem.state2 == 3 || fileTransferItem.state2 == 8))
                        {
                            ChatScreen.instance.session.respondFileTransfer(fileTransferItem.peer, fileTransferItem.fileName, false);
                            fileTransferItem.state2 = 6;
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
            new String(request.sendRequest(headers, null, new Flag(false), null));
            owner.listener.refresh();
            // connected becomes true only after the request returns. Any exception on the way sets
            // it to false.
            owner.connected = true;
        }
        catch (final Exception ex)
        {
            owner.connected = false;
        }
    }
}
