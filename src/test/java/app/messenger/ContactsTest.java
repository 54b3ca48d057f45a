/*
 * Covers adding, accepting, denying and deleting contacts on the emulated phone against a local
 * server. Setup makes bob amy's friend and signs in cat, dan and eve as peers who are not on her
 * list, so the tests can send and answer requests. The static list and the helpers focus, focusOn,
 * unread and dismissNotice are shared with ContactsMoreTest, ChatExtrasTest and FilesTest, which
 * point list at their own contact list before using them. Tests run in name order, and each relies
 * on the contacts the previous ones left.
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
public class ContactsTest {

    static Object list;
    static Peer bob, cat, dan, eve;

    @BeforeClass
    public static void signIn() throws Exception {
        Phone.startServer();
        bob = Peer.friends("amy", "bob", "Friends");
        cat = Peer.signIn("cat", 0);
        dan = Peer.signIn("dan", 0);
        eve = Peer.signIn("eve", 0);
        Phone.startToSignIn();
        list = Phone.signIn("amy", "pw");
        Phone.expectText("Friends \nbob \n", list);
    }

    static void dismissNotice(String text) throws Exception {
        // Dismisses a notice and then waits until the contact list screen is in front again.
        Phone.dismiss(text);
        Phone.waitFor("ChatScreen");
    }

    static void addContact(String id, String message) throws Exception {
        Phone.menu("Add contact");
        Object form = Phone.waitFor("ItemCanvas");
        // DOWN moves to the id field before the id is typed; OK waits only for the list screen,
        // not for the other side to answer.
        Phone.key(Phone.DOWN);
        Phone.type(id);
        Phone.menu("OK");
        Phone.waitFor("ChatScreen");
    }

    @Test
    public void aAddedContactsAreConfirmedOrGoAway() throws Exception {
        addContact("cat", null);
        JSONObject request = cat.await("buddyAuthorize");
        assertEquals("amy", request.getString("sender"));
        Phone.expectText("Friends \nbob \ncat \n", list);
        // A contact added this way is listed at once but stays unconfirmed until the other side
        // accepts.
        assertEquals(Boolean.FALSE, Phone.field(Phone.contact(list, "cat"), "confirmed"));
        cat.accept("amy");
        dismissNotice("cat accepted your request.");
        assertEquals(Boolean.TRUE, Phone.field(Phone.contact(list, "cat"), "confirmed"));

        addContact("dan", null);
        dan.await("buddyAuthorize");
        // dan turns the request down through the server API, using a POST with the _method=delete
        // override.
        dan.call("POST", "/v1/buddyrequest/yahoo/amy", "&_method=delete", "{}");
        dismissNotice("dan declined your request.");
        // The declined contact is gone from the list.
        Phone.expectText("Friends \nbob \ncat \n", list);
    }

    /** Moves the focus to the row of the contact or group with the given id or label. */
    static void focusOn(String name) throws Exception {
        int index = 0;
        // The row index is kept in step with the node, so a match can be handed straight to focus.
        for (Object node = Phone.field(Phone.field(list, "items"), "head"); node != null; node = Phone.field(node, "next"), index++) {
            Object item = Phone.field(node, "value");
            for (String field : new String[] {"yahooId", "label"}) {
                try {
                    // Each row is tried for an id field, then for a label field; a row whose class
                    // lacks one throws NoSuchFieldException, which is swallowed so the other field
                    // is tried. The first matching row wins.
                    if (name.equals(Phone.field(item, field))) {
                        focus(index);
                        return;
                    }
                } catch (NoSuchFieldException e) {
                }
            }
        }
        throw new AssertionError(name + " is not on the list");
    }

    static void focus(int index) throws Exception {
        // Twelve UP presses bring the focus to the own row at the top from anywhere within twelve
        // rows; index plus one DOWN presses then step past that row. For example, focus(2) on
        // Friends, bob, cat, eve ends on cat.
        for (int i = 0; i < 12; i++) {
            Phone.key(Phone.UP);
        }
        for (int i = 0; i <= index; i++) {
            Phone.key(Phone.DOWN);
        }
    }

    @Test
    public void bARequestIsAcceptedAndAddedBack() throws Exception {
        eve.add("amy", "Friends");
        // Polls up to 5 seconds until eve's request appears in the request group.
        for (int i = 0; i < 50 && ((Number) Phone.field(Phone.field(Phone.field(list, "requestGroup"), "children"), "size")).intValue() == 0; i++) {
            Thread.sleep(100);
        }
        focus(1);
        Phone.key(Phone.SELECT);
        Phone.choose("Accept and add");
        // Accepting sends eve an authorization with authState 1, then opens the add-contact form
        // for adding her back.
        assertEquals(1, eve.await("buddyAuthorize").getInt("authState"));
        Phone.waitFor("ItemCanvas");                  // the add-contact form, with eve's id
        Phone.key(Phone.MENU);                        // OK
        Phone.waitFor("ChatScreen");
        Phone.expectText("Friends \nbob \ncat \neve \n", list);
        // Adding her back sends eve a request of her own, which she then accepts.
        assertEquals("amy", eve.await("buddyAuthorize").getString("sender"));
        eve.accept("amy");
        dismissNotice("eve accepted your request.");
        for (int i = 0; i < 50 && !Boolean.TRUE.equals(Phone.field(Phone.contact(list, "eve"), "confirmed")); i++) {
            Thread.sleep(100);
        }
        assertEquals(Boolean.TRUE, Phone.field(Phone.contact(list, "eve"), "confirmed"));
    }

    static int unread() throws Exception {
        return ((Number) Phone.global("unnamed.ChatScreen", "unreadCount")).intValue();
    }

    @Test
    public void cDeletedContactsStayGoneAfterARefresh() throws Exception {
        cat.send("amy", "unread");
        // Polls up to 5 seconds for cat's message to raise the unread count.
        for (int i = 0; i < 50 && unread() == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, unread());
        focus(2);                                     // cat
        Phone.menu("Delete contact");
        Phone.awaitMessage("Delete cat from your list?");
        Phone.key(Phone.MENU);                        // OK
        Phone.expectText("Friends \nbob \neve \n", list);
        // Deleting cat also removes his unread message from the count.
        assertEquals(0, unread());
        Phone.menu("Refresh contacts");
        // After a one-second wait for the refresh, the deleted contact must not come back from the
        // server.
        Thread.sleep(1000);
        Phone.expectText("Friends \nbob \neve \n", list);
    }

    @Test
    public void dARequestIsDenied() throws Exception {
        Peer fay = Peer.signIn("fay", 0);
        fay.add("amy", "Friends");
        for (int i = 0; i < 50 && ((Number) Phone.field(Phone.field(Phone.field(list, "requestGroup"), "children"), "size")).intValue() == 0; i++) {
            Thread.sleep(100);
        }
        focus(1);
        Phone.key(Phone.SELECT);
        Phone.choose("Deny");
        // Denying sends fay authState 2 and adds nothing to the list.
        assertEquals(2, fay.await("buddyAuthorize").getInt("authState"));
        Phone.expectText("Friends \nbob \neve \n", list);
    }
}
