/*
 * Checks the update offer made at sign-in, by swapping the descriptor the server publishes between
 * sign-ins. Declining a newer, unforced version shows no question again until its next-update
 * delay has passed. Accepting a forced version issues a platform request for its URL, and
 * declining afterwards ends the MIDlet.
 */
package app.messenger;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UpdateTest {

    /**
     * Builds an update descriptor whose English message reads "Get <version>?", which is the text
     * the test waits for. The flag is 0 for the offer that may simply be declined and 1 for the
     * one that ends the MIDlet. nextUpdate is the delay before the following check.
     */
    static String descriptor(String version, int flag, int nextUpdate) {
        return "<iNextUpdate>" + nextUpdate + "</iNextUpdate><iFlag>" + flag + "</iFlag><iMessage_en_us>Get " + version
                + "?</iMessage_en_us><iURL>http://messenger-updates.example/get</iURL><iVersion>" + version + "</iVersion>";
    }

    static void signIn() throws Exception {
        Phone.clearSignInForm();
        Phone.submitSignIn("amy", "pw");
    }

    @Test
    public void aNewerVersionIsOfferedUntilTheNextCheckAndAForcedOneEndsTheMidletWhenDeclined() throws Exception {
        Phone.startServer();                          // publishes stubs/update.xml: this version
        Phone.startToSignIn();
        signIn();
        Phone.waitFor("ChatScreen");
        Phone.signOut();                              // amy's first sign-in cleared the stores

        // Offers 1.0.1 with a 20000 delay, so a sign-in within 20 seconds of declining asks
        // nothing.
        Phone.server.update = descriptor("1.0.1", 0, 20000);
        signIn();
        Phone.awaitMessage("Get 1.0.1?");
        long checked = System.currentTimeMillis();
        Phone.key(Phone.BACK);                        // no
        Phone.waitFor("ChatScreen");
        Phone.signOut();
        signIn();
        Phone.waitFor("ChatScreen");                  // the next check is not due: no question
        Phone.signOut();

        Phone.server.update = descriptor("1.0.0", 1, 20000);
        // Sleeps until 21 seconds after the first offer: 20000 plus one second of margin. For
        // example, if 4 seconds have passed since then, it sleeps 17000 ms, and the next sign-in
        // is past the delay and checks again.
        Thread.sleep(Math.max(0, checked + 21000 - System.currentTimeMillis()));
        signIn();
        Phone.awaitMessage("Get 1.0.0?");
        Phone.key(Phone.MENU);                        // yes
        Thread.sleep(500);
        assertEquals("http://messenger-updates.example/get", Phone.platformRequests.lastElement());
        Phone.key(Phone.BACK);                        // no
        // Polls at most 50 times, 100 ms apart, for about 5 seconds, until the emulator reports no
        // running MIDlet.
        for (int i = 0; i < 50 && org.microemu.MIDletBridge.getMIDletAccess() != null; i++) {
            Thread.sleep(100);
        }
        assertEquals(null, org.microemu.MIDletBridge.getMIDletAccess());   // the MIDlet has ended
    }
}
