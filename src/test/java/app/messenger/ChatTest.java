/*
 * Exercises chatting with bob on the emulated phone and a send that cannot be delivered. Setup
 * makes bob a friend and has him send a message before amy signs in, so the first test can check
 * that offline messages arrive. The static helpers read the list field and are reused by
 * ChatExtrasTest, which must set ChatTest.list first. Tests run in name order and continue on one
 * session.
 */
package app.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest {

    static Object list;
    static Peer bob;

    @BeforeClass
    public static void signIn() throws Exception {
        Phone.startServer();
        bob = Peer.friends("amy", "bob", "Friends");
        bob.send("amy", "while you were away");
        Phone.startToSignIn();
        list = Phone.signIn("amy", "pw");
    }

    /** The texts of a conversation's messages, in order. */
    static String messages(Object conversation) throws Exception {
        // Walks the conversation's linked itemList from head through next, appending each
        // valueText and a bar; messages hi and yo give hi|yo|, and an empty list gives an empty
        // string.
        StringBuffer text = new StringBuffer();
        for (Object node = Phone.field(Phone.field(conversation, "itemList"), "head"); node != null; node = Phone.field(node, "next")) {
            text.append(Phone.field(Phone.field(node, "value"), "valueText")).append('|');
        }
        return text.toString();
    }

    static Object bobsConversation() throws Exception {
        // Looks bob up again on every call, so it follows whichever list the field holds at that
        // moment.
        return Phone.field(Phone.contact(list, "bob"), "conversation");
    }

    static void waitForMessages(String expected) throws Exception {
        // Polls up to 50 times at 100 ms, about 5 seconds, then asserts, so a timeout fails
        // showing the actual texts.
        for (int i = 0; i < 50 && !messages(bobsConversation()).equals(expected); i++) {
            Thread.sleep(100);
        }
        assertEquals(expected, messages(bobsConversation()));
    }

    static void openBobsChat() throws Exception {
        Phone.waitFor("ChatScreen");
        Phone.key(Phone.UP);
        Phone.key(Phone.UP);                          // the own row at the top
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);                        // bob, below his group
        Phone.key(Phone.SELECT);
        Phone.waitFor("UpdateEvent");
    }

    @Test
    public void aMessagesBothWaysWithOfflineOnesAndUnreadMarks() throws Exception {
        Phone.expectText("Friends \nbob \n", list);
        openBobsChat();
        waitForMessages("while you were away|");
        Phone.type("hi");
        Phone.key(Phone.SELECT);
        JSONObject message = bob.await("message");
        assertEquals("hi", message.getString("msg"));
        bob.send("amy", "yo");
        waitForMessages("while you were away|hi|yo|");
        // Leaving the chat is what lets the next message count as unread.
        Phone.key(Phone.BACK);
        Phone.waitFor("ChatScreen");
        bob.send("amy", "again");
        for (int i = 0; i < 50 && !Boolean.TRUE.equals(Phone.field(bobsConversation(), "unread")); i++) {
            Thread.sleep(100);
        }
        assertEquals(Boolean.TRUE, Phone.field(bobsConversation(), "unread"));
        // The unread counter is a static field of the ChatScreen class, read for the whole app.
        assertTrue(((Number) Phone.global("unnamed.ChatScreen", "unreadCount")).intValue() > 0);
    }

    @Test
    public void bAMessageThatCannotGoOutShowsAsFailed() throws Exception {
        Phone.menu("Send message to...");
        Phone.waitFor("TitledScreen");
        // The first field takes the recipient id x y, then DOWN moves to the message field.
        Phone.type("x y");
        Phone.key(Phone.DOWN);
        Phone.type("lost");
        Phone.menu("OK");
        Phone.waitFor("UpdateEvent");
        Object conversation = Phone.field(Phone.contact(list, "x y"), "conversation");
        Object last = Phone.field(Phone.field(Phone.field(conversation, "itemList"), "tail"), "value");
        // Polls up to 100 times, about 10 seconds, until the newest item's style becomes 3, the
        // value the test pairs with the Not sent text.
        for (int i = 0; i < 100 && ((Byte) Phone.field(last, "style")).byteValue() != 3; i++) {
            Thread.sleep(100);
        }
        assertEquals(Byte.valueOf((byte) 3), Phone.field(last, "style"));
        assertEquals("Not sent: lost", Phone.field(last, "valueText"));
        Phone.key(Phone.BACK);
        Phone.waitFor("ChatScreen");
    }
}
