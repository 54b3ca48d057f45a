/*
 * Checks the terms screen on a fresh start. Backing out of it returns to the List screen, and a
 * restart shows the terms again. View terms issues a platform request for the terms page. Accept
 * shows a hint, then the sign-in form, and adds the _tos_.0 store. After that, a restart goes from
 * the splash screen straight to sign-in.
 */
package app.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void firstStartShowsTermsThenSignInAndASecondStartSkipsThem() throws Exception {
        Phone.start();
        Phone.waitFor("SplashCanvas");
        Phone.waitFor("TermsScreen");
        Phone.key(Phone.BACK);                        // exit
        Phone.waitFor("List");
        Phone.restart();
        Phone.waitFor("TermsScreen");                 // not accepted yet
        Phone.menu("View terms");
        assertEquals("http://mobile.example/terms.html", Phone.platformRequests.lastElement());
        Phone.menu("Accept");
        Phone.awaitMessage("# changes abc/ABC/123");
        Phone.key(Phone.SELECT);
        Phone.waitFor("SignInForm");
        assertTrue(java.util.Arrays.asList(Phone.stores()).contains("_tos_.0"));
        Phone.key(Phone.BACK);
        Thread.sleep(500);
        Phone.restart();
        Phone.waitFor("SplashCanvas");
        Phone.waitFor("SignInForm");
    }
}
