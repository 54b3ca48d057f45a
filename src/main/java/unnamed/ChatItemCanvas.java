package unnamed;

/**
 * Header row of a chat screen: the contact's row, drawn above the conversation's message panel.
 */
final class ChatItemCanvas extends MessageItem {

    ChatItemCanvas(ConversationItem conversation, ListPanel panel) {
        super();
    }
}
