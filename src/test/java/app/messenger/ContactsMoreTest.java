/*
 * Continues contact management on the emulated phone: moving a contact, renaming a group, editing
 * details and opening a link from them, appearing offline to one contact, and ignoring a user.
 * Setup signs amy in with bob in Friends and gil in Work, and stores the list in
 * ContactsTest.list, because ContactsTest.focus and focusOn work on that field. The letter
 * prefixes fix the order, and each test starts from the rows the previous one left, so the indexes
 * passed to focus hold only in that order.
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
public class ContactsMoreTest {

    static Object list;
    static Peer bob, gil;

    @BeforeClass
    public static void signIn() throws Exception {
        Phone.startServer();
        bob = Peer.friends("amy", "bob", "Friends");
        gil = Peer.friends("amy", "gil", "Work");
        Phone.startToSignIn();
        ContactsTest.list = list = Phone.signIn("amy", "pw");
        Phone.expectText("Friends \nbob \nWork \ngil \n", list);
    }

    @Test
    public void dMoveAContactToAnotherGroup() throws Exception {
        ContactsTest.focus(1);                        // bob
        Phone.menu("Move contact");
        // The group picker offers only the group bob is not already in.
        Phone.expectText("Work \n", Phone.waitFor("ItemCanvas"));
        Phone.key(Phone.MENU);                        // OK
        Phone.waitFor("ChatScreen");
        // Friends stays listed even though it is empty; it disappears only after the refresh in f.
        Phone.expectText("Friends \nWork \nbob \ngil \n", list);
    }

    @Test
    public void eRenameAGroupUnlessTheNameIsTaken() throws Exception {
        ContactsTest.focus(1);                        // Work
        Phone.menu("Rename group");
        Object form = Phone.waitFor("ItemCanvas");
        // Four CLEAR presses erase Work, one per letter.
        for (int i = 0; i < 4; i++) {
            Phone.key(Phone.CLEAR);
        }
        Phone.type("friends");
        Phone.menu("OK");
        // The lowercase friends is refused against Friends, so the name check ignores case;
        // dismissing the notice returns to the form.
        Phone.dismiss("A group with this name exists already.");
        // Seven CLEAR presses erase friends before the accepted name is typed.
        for (int i = 0; i < 7; i++) {
            Phone.key(Phone.CLEAR);
        }
        Phone.type("team");
        Phone.menu("OK");
        Phone.waitFor("ChatScreen");
        Phone.expectText("Friends \nteam \nbob \ngil \n", list);
    }

    @Test
    public void fDetailsAreEditedAndTheirLinkOpensAfterAsking() throws Exception {
        ContactsTest.focus(2);                        // bob
        Phone.menu("Contact details");
        Phone.waitFor("ItemCanvas");
        for (int i = 0; i < 3; i++) {
            Phone.key(Phone.DOWN);                    // first name, last name, nickname
        }
        Phone.type("bobby");
        Phone.menu("OK");
        Phone.waitFor("ChatScreen");
        Phone.expectText("Friends \nteam \nbobby \ngil \n", list);
        Phone.menu("Refresh contacts");
        Phone.expectText("team \nbobby \ngil \n", list);   // the emptied group is gone

        bob.presence(0, "see http://bob.example");
        // Polls up to 5 seconds for the new presence message to reach bob's item before his
        // details are opened.
        for (int i = 0; i < 50 && !"see http://bob.example".equals(Phone.field(Phone.contact(list, "bob"), "presenceMessage")); i++) {
            Thread.sleep(100);
        }
        ContactsTest.focusOn("bob");
        Phone.menu("Contact details");
        Phone.waitFor("ItemCanvas");
        Phone.menu("Open link");
        Phone.waitFor("MessageView");
        // Opening the link asks first; only after yes is the platform request made, and the
        // details form stays open.
        Phone.key(Phone.MENU);                        // yes
        Phone.waitFor("ItemCanvas");
        assertEquals("http://bob.example", Phone.platformRequests.lastElement());
        Phone.key(Phone.BACK);                        // cancel
        Phone.waitFor("ChatScreen");
    }

    @Test
    public void gAppearOfflineToOneContactOnly() throws Exception {
        ContactsTest.focusOn("bob");
        Phone.menu("Appear offline to contact");
        // bob is told that amy logged off, while gil, asking through the server API, still sees
        // her presence state as 0.
        assertEquals("amy", bob.await("logOff").getString("buddy"));
        JSONObject amy = new JSONObject(gil.call("GET", "/v1/contacts", "", null)).getJSONArray("contacts").getJSONObject(0);
        assertEquals(0, amy.getJSONObject("contact").getJSONObject("presence").getInt("presenceState"));
        Phone.waitFor("ChatScreen");
        ContactsTest.focusOn("bob");
        Phone.menu("Appear online to contact");
        // Appearing online again sends bob a fresh status from amy.
        assertEquals("amy", bob.await("buddyStatus").getString("sender"));
    }

    @Test
    public void hIgnoredUsersAreNotHeardUntilRemoved() throws Exception {
        Phone.waitFor("ChatScreen");
        ContactsTest.focusOn("bob");
        Phone.key(Phone.SELECT);
        Phone.waitFor("UpdateEvent");
        Phone.menu("Ignore user");
        Phone.waitFor("MessageView");
        Phone.key(Phone.MENU);                        // yes
        Phone.dismiss("Done.");
        bob.send("amy", "hello?");
        // The fixed pause gives the message sent while bob is ignored time to arrive; it must not
        // open a conversation.
        Thread.sleep(2000);
        Phone.menu("Ignore list");
        Object ignored = Phone.waitFor("IgnoreListForm");
        Phone.expectText("bob \n", ignored);
        Phone.menu("Remove");
        Phone.expectText("Nobody is ignored. \n", ignored);
        bob.send("amy", "back");
        for (int i = 0; i < 50 && Phone.field(Phone.contact(list, "bob"), "conversation") == null; i++) {
            Thread.sleep(100);
        }
        // The poll waits for the conversation to appear; its last message must be back, not the
        // text sent while bob was ignored.
        assertEquals("back", Phone.field(Phone.field(Phone.contact(list, "bob"), "conversation"), "lastMessage"));
    }
}
