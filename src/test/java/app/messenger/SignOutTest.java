/*
 * Drives the emulated phone through sign-in, sign-out, a second sign-in and the Exit menu, with
 * peer bob waiting for amy's events. It checks that collapsing Friends survives sign-out, with the
 * record store _group.0 present, and that confirming Exit also sends bob a logOff.
 */
package app.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class SignOutTest {

    @Test
    public void signOutKeepsCollapsedGroupsAndExitEndsTheMidlet() throws Exception {
        Phone.startServer();
        Peer bob = Peer.friends("amy", "bob", "Friends");
        Phone.startToSignIn();
        Object list = Phone.signIn("amy", "pw");
        bob.await("buddyStatus");
        Phone.key(Phone.SELECT);                      // collapse Friends
        Phone.expectText("Friends \n", list);

        Phone.signOut();
        assertEquals("amy", bob.await("logOff").getString("buddy"));
        assertTrue(Arrays.asList(Phone.stores()).contains("_group.0"));

        Phone.clearSignInForm();
        list = Phone.signIn("amy", "pw");
        Phone.expectText("Friends \n", list);
        bob.await("buddyStatus");

        Phone.menu("Exit");
        Phone.awaitMessage("Exit Messenger?");
        Phone.key(Phone.MENU);                        // yes
        Phone.waitFor("List");
        assertEquals("amy", bob.await("logOff").getString("buddy"));
    }
}
