package app.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order is required: b expects bob's chat from a, and c expects the finder that b leaves
 * open.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FindTest {

    static Object list;
    /**
     * dan stays signed in so that c can read, from his push channel, the message the phone sends
     * him.
     */
    static Peer dan;

    @BeforeClass
    public static void signIn() throws Exception {
        Phone.startServer();
        Peer amy = Peer.signIn("amy", 0);
        // amy adds bob and bob accepts, so bob is on amy's list. amy then signs out so the phone
        // can sign in as her.
        amy.add("bob", "Friends");
        Peer.signIn("bob", 0).accept("amy");
        amy.signOut();
        dan = Peer.signIn("dan", 0);
        Phone.startToSignIn();
        list = Phone.signIn("amy", "pw");
    }

    @Test
    public void aTypingOnTheListFindsAndOpensTheChat() throws Exception {
        Phone.keys("2");
        Object finder = Phone.waitFor("SearchForm");
        Phone.keys("2");
        // The second "2" falls within the multi-tap time, so the query reads "b". The rows are the
        // query, the matching contact bob, and an offer to message "b".
        Phone.expectText("b  \nbob \nSend a message to \"b\" \n", finder);
        // Keeps the current search thread so the loop below can tell when choosing Find contact
        // has started a new one.
        Object typed = Phone.field(finder, "searchThread");
        Phone.menu("Find contact");                   // the query's own menu searches again
        // Polls for up to five seconds (50 × 100 ms) for the field to point at another thread.
        for (int i = 0; i < 50 && Phone.field(finder, "searchThread") == typed; i++) {
            Thread.sleep(100);
        }
        assertTrue(Phone.field(finder, "searchThread") != typed);
        Phone.expectText("b  \nbob \nSend a message to \"b\" \n", finder);
        // DOWN moves the focus from the query to the bob row, and SELECT opens his chat. The field
        // chain reads the id of that chat's contact.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.SELECT);
        Object chat = Phone.waitFor("UpdateEvent");
        assertEquals("bob", Phone.field(Phone.field(Phone.field(chat, "rootItem"), "entry"), "yahooId"));
    }

    @Test
    public void bANumberOffersAnSmsAndNoMatchSaysSo() throws Exception {
        // BACK leaves the chat that a opened and returns to the contact list.
        Phone.key(Phone.BACK);
        Phone.waitFor("ChatScreen");
        Phone.keys("#");
        Object finder = Phone.waitFor("SearchForm");
        Phone.keys("#555");
        // A digits-only query matches no contact, so only the send row follows it. Choosing that
        // row opens a screen titled for an SMS to 555.
        Phone.expectText("555  \nSend a message to \"555\" \n", finder);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.SELECT);
        Object sms = Phone.waitFor("TitledScreen");
        assertTrue(Phone.text(sms).startsWith("555 Mobile"));
        Phone.key(Phone.BACK);
        Phone.waitFor("SearchForm");
        // UP returns the focus to the query so that the three CLEARs delete its three characters.
        Phone.key(Phone.UP);
        for (int i = 0; i < 3; i++) {
            Phone.key(Phone.CLEAR);                   // an emptied query closes the finder
        }
        Phone.waitFor("ChatScreen");
        Phone.keys("9");
        Phone.waitFor("SearchForm");
        // For i = 1 and 2 this types "0" and then "9". After the opening "9", the query reads "w
        // w".
        for (int i = 1; i < 3; i++) {
            Thread.sleep(500);                        // each search ends before the next key
            Phone.keys("909".substring(i, i + 1));
        }
        Phone.expectText("w w  \nNo contact matches \"w w\". \n", Phone.waitFor("SearchForm"));
    }

    @Test
    public void cSendMessageToAnyIdOpensItsChatAndSends() throws Exception {
        // Three CLEARs empty the three-character query "w w" that b left, which closes the finder.
        for (int i = 0; i < 3; i++) {
            Phone.key(Phone.CLEAR);
        }
        Phone.waitFor("ChatScreen");
        Phone.menu("Send message to...");
        Phone.waitFor("TitledScreen");
        // The id goes in the first field and the text in the second; DOWN moves between them.
        Phone.type("dan");
        Phone.key(Phone.DOWN);
        Phone.type("hi");
        Phone.menu("OK");
        Object chat = Phone.waitFor("UpdateEvent");
        assertEquals("dan", Phone.field(Phone.field(Phone.field(chat, "rootItem"), "entry"), "yahooId"));
        // dan.await polls his push channel for up to ten seconds for a message event.
        org.json.JSONObject message = dan.await("message");
        assertEquals("amy", message.getString("sender"));
        assertEquals("hi", message.getString("msg"));
    }
}
