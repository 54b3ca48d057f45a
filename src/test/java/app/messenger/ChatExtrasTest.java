/*
 * Drives the messenger on the emulated phone through buzzes, emoticons, SMS, the chats list and
 * bulk deletion, against a local server where bob is amy's friend. The letter prefixes fix the run
 * order, and all tests share one signed-in session, so each starts on the screen the previous one
 * left; d, for example, begins on the SMS form left open by c. Setup hands its list to ChatTest
 * and opens bob's chat with ChatTest's helpers, which read ChatTest.list, and d updates that field
 * again after signing in anew.
 */
package app.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatExtrasTest {

    static Object list;
    static Peer bob;

    @BeforeClass
    public static void signIn() throws Exception {
        Phone.startServer();
        bob = Peer.friends("amy", "bob", "Friends");
        Phone.startToSignIn();
        list = Phone.signIn("amy", "pw");
        Phone.expectText("Friends \nbob \n", list);
        // ChatTest.bobsConversation and waitForMessages look bob up in ChatTest.list, so it must
        // point at this session's list before they are called.
        ChatTest.list = list;
        ChatTest.openBobsChat();
    }

    /**
     * Returns the text of the last item in the chat screen's item list, where the picked emoticon
     * is expected to wait before it is sent.
     */
    private static String input() throws Exception {
        Object chat = Phone.current();
        return Phone.field(Phone.field(Phone.field(Phone.field(chat, "items"), "tail"), "value"), "text").toString();
    }

    @Test
    public void aBuzzBothWays() throws Exception {
        Phone.menu("Buzz");
        assertEquals("<ding>", bob.await("message").getString("msg"));
        bob.send("amy", "<ding>");
        ChatTest.waitForMessages("<ding>|<ding>|");
        // The conversation keeps the raw <ding> text for both buzzes, while its lastMessage shows
        // BUZZ!!! instead.
        assertEquals("BUZZ!!!", Phone.field(ChatTest.bobsConversation(), "lastMessage"));
    }

    @Test
    public void bTheEmoticonPickerPutsItsTextInTheInput() throws Exception {
        Phone.menu("Add emoticon");
        Object picker = Phone.waitFor("ItemCanvas");
        // The picker's first item must hold 12 entries.
        assertEquals(12, ((Number) Phone.field(Phone.field(Phone.field(Phone.field(picker, "items"), "head"), "value"), "count")).intValue());
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.MENU);                        // OK
        Phone.waitFor("UpdateEvent");
        assertEquals(":(", input());
        // The picked text stays in the input until SELECT sends it, so bob receives exactly that
        // text.
        Phone.key(Phone.SELECT);
        assertEquals(":(", bob.await("message").getString("msg"));
    }

    @Test
    public void cSmsFromTheChatChecksItsFieldsAndSends() throws Exception {
        Phone.menu("Send SMS");
        Phone.awaitMessage("Enter the phone number and the message.");
        Phone.key(Phone.SELECT);
        Phone.waitFor("TitledScreen");
        // Submitting the empty form asks for the number first; once a number is entered, the
        // message is asked for, so the fields are checked in that order.
        Phone.key(Phone.MENU);
        Phone.awaitMessage("Enter a phone number.");
        Phone.key(Phone.SELECT);
        Phone.waitFor("TitledScreen");
        Phone.keys("##555");
        Phone.menu("OK");
        Phone.awaitMessage("Enter a message.");
        Phone.key(Phone.SELECT);
        Phone.waitFor("TitledScreen");
        // DOWN moves from the number field to the message field.
        Phone.key(Phone.DOWN);
        Phone.type("yo");
        Phone.menu("OK");
        Phone.waitFor("UpdateEvent");
    }

    @Test
    public void dConversationsAreListedKeptOverSignInsAndEnded() throws Exception {
        Phone.key(Phone.BACK);
        Phone.waitFor("ChatScreen");
        Phone.menu("Sign out");
        Phone.waitFor("MessageView");
        Phone.key(Phone.MENU);
        Phone.waitFor("SignInForm");
        Phone.clearSignInForm();
        // Signing in again builds a new contact list, which replaces the one the ChatTest helpers
        // read.
        list = Phone.signIn("amy", "pw");
        Phone.key(Phone.BACK);                        // Chats
        Object chats = Phone.waitFor("ConversationListScreen");
        // Exactly one conversation, bob's, survives the sign-out and sign-in.
        assertEquals(1, ((Number) Phone.field(Phone.field(chats, "items"), "size")).intValue());
        Phone.menu("Open chat");
        Phone.waitFor("UpdateEvent");
        ChatTest.list = list;
        // The messages come back in order, including the emoticon from b; the SMS from c is not
        // part of bob's conversation.
        ChatTest.waitForMessages("<ding>|<ding>|:(|");
        Phone.key(Phone.BACK);
        chats = Phone.waitFor("ConversationListScreen");
        Phone.menu("End chat");
        Phone.expectText("No chats. \n", chats);
        // Ending the chat also deletes its record store conv_1.0.
        assertTrue(!java.util.Arrays.asList(Phone.stores()).contains("conv_1.0"));
    }

    @Test
    public void eDeleteAllChats() throws Exception {
        bob.send("amy", "one");
        // dan is not a contact, so his message opens a second conversation; the loop polls up to
        // 50 times at 100 ms, about 5 seconds, until both are listed.
        Peer.signIn("dan", 0).send("amy", "two");
        Object chats = Phone.waitFor("ConversationListScreen");
        for (int i = 0; i < 50 && ((Number) Phone.field(Phone.field(chats, "items"), "size")).intValue() < 2; i++) {
            Thread.sleep(100);
        }
        Phone.menu("Delete all chats");
        Phone.expectText("No chats. \n", chats);
        // Deleting all chats also resets the shared unread counter to 0.
        assertEquals(0, ContactsTest.unread());
    }
}
