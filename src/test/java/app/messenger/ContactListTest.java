/*
 * Checks, in one long test, that the contact list folds groups, follows contacts' presence and
 * applies the setting for offline contacts. Setup drives peers directly: amy adds bob and cat to
 * two groups, both accept, and everyone signs out, so the phone's sign-in sees both contacts
 * offline. The steps depend on one another, since each reads the list state left by the step
 * before.
 */
package app.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ContactListTest {

    private static Object bobItem(Object list) throws Exception {
        // Walks the list's items and returns the item of the contact type whose yahooId is bob;
        // the class check skips group rows.
        for (Object node = Phone.field(Phone.field(list, "items"), "head"); node != null; node = Phone.field(node, "next")) {
            Object item = Phone.field(node, "value");
            if (item.getClass().getSimpleName().equals("YahooContactItem") && "bob".equals(Phone.field(item, "yahooId"))) {
                return item;
            }
        }
        throw new AssertionError("bob is not on the list");
    }

    private static void waitUntil(Object item, String field, Object value) throws Exception {
        // Polls up to 100 times at 100 ms, about 10 seconds, comparing with equals so Boolean and
        // Integer values match by value.
        for (int i = 0; i < 100 && !value.equals(Phone.field(item, field)); i++) {
            Thread.sleep(100);
        }
        assertEquals(value, Phone.field(item, field));
    }

    @Test
    public void groupsFoldPresenceFollowsAndSettingsApply() throws Exception {
        Phone.startServer();
        Peer amy = Peer.signIn("amy", 0);
        amy.add("bob", "Friends");
        amy.add("cat", "Work");
        Peer bob = Peer.signIn("bob", 0);
        bob.accept("amy");
        bob.signOut();
        Peer cat = Peer.signIn("cat", 0);
        cat.accept("amy");
        cat.signOut();
        amy.signOut();
        Phone.startToSignIn();
        Object list = Phone.signIn("amy", "pw");
        Phone.expectText("Friends \nbob \nWork \ncat \n", list);

        Phone.key(Phone.SELECT);                      // collapse Friends
        Phone.expectText("Friends \nWork \ncat \n", list);
        Phone.menu("Collapse all");
        Phone.expectText("Friends \nWork \n", list);
        Phone.menu("Expand all");
        Phone.expectText("Friends \nbob \nWork \ncat \n", list);

        // The item is taken once and then polled, so the test relies on presence changes updating
        // this same object.
        Object item = bobItem(list);
        bob = Peer.signIn("bob", 0);
        waitUntil(item, "online", Boolean.TRUE);
        bob.presence(2, "");
        waitUntil(item, "presenceState", Integer.valueOf(2));
        bob.signOut();
        waitUntil(item, "online", Boolean.FALSE);
        cat = Peer.signIn("cat", 0);
        cat.presence(2, "away");
        Object catItem = Phone.contact(list, "cat");
        waitUntil(catItem, "presenceMessage", "away");

        Phone.menu("Settings");
        Phone.waitFor("ItemCanvas");
        Phone.key(Phone.SELECT);                      // offline contacts: hide
        Phone.key(Phone.MENU);
        Phone.waitFor("ChatScreen");
        // With offline contacts hidden, bob, now signed out, leaves the list while the online cat
        // stays.
        Phone.expectText("Friends \nWork \ncat \n", list);

        Phone.menu("Refresh contacts");
        // The pause lets the refresh finish before the list is read; the setting still hides bob
        // afterwards.
        Thread.sleep(1500);
        Phone.waitFor("ChatScreen");
        Phone.expectText("Friends \nWork \ncat \n", list);
        catItem = Phone.contact(list, "cat");
        // After the refresh, cat's first group counts one online member, and presence state 2
        // shows as Busy.
        assertEquals(1, Phone.field(Phone.field(Phone.field(Phone.field(catItem, "groups"), "head"), "value"), "onlineCount"));
        assertEquals("Busy", catItem.getClass().getMethod("getStatusText").invoke(catItem));
    }
}
